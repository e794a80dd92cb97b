package com.bridato.syncdrive.android.ui.nab;

import android.view.View;

/**
 * Get-started button of the first run: disabled while the sign-up to the cloud starts.
 */
class NabSplashLogoActivity$GetStartedClickListener implements View.OnClickListener {
    final NabSplashLogoActivity activity;

    NabSplashLogoActivity$GetStartedClickListener(NabSplashLogoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        v.setEnabled(false);
        activity.processGetStarted();
    }
}
