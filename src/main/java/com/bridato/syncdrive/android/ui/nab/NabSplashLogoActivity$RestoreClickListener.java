package com.bridato.syncdrive.android.ui.nab;

import android.view.View;

/**
 * Restore button: an existing cloud user gets back what the cloud holds; the buttons are
 * disabled and the sign-in to the cloud starts (configuration download, then the account).
 */
class NabSplashLogoActivity$RestoreClickListener implements View.OnClickListener {
    final NabSplashLogoActivity activity;

    NabSplashLogoActivity$RestoreClickListener(NabSplashLogoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.disableButtons();
        activity.processGetStarted();
    }
}
