package com.bridato.syncdrive.android.ui.nab;

import android.view.View;

/**
 * Error 37 (the server does not know the user yet): the choice screen is shown once so the user
 * can sign up, restore or transfer.
 */
class NabSplashLogoActivity$ShowChoiceScreenForUnknownUser implements Runnable {
    final NabSplashLogoActivity activity;

    NabSplashLogoActivity$ShowChoiceScreenForUnknownUser(NabSplashLogoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.hideProgress();
        if (activity.getAccountSummaryForUserDetermination) {
            activity.getAccountSummaryForUserDetermination = false;
            activity.viewSwitcher.showNext();
            activity.initilizeMCTOrCloudChoiceScreen();
            activity.signUpButton.setVisibility(View.VISIBLE);
        }
    }
}
