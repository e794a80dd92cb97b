package com.bridato.syncdrive.android.ui.nab;

import android.view.View;

/**
 * Sign-up button: the buttons are disabled and the sign-up to the cloud starts (configuration
 * download, then the account).
 */
class NabSplashLogoActivity$SignUpClickListener implements View.OnClickListener {
    final NabSplashLogoActivity activity;

    NabSplashLogoActivity$SignUpClickListener(NabSplashLogoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.disableButtons();
        activity.processGetStarted();
    }
}
