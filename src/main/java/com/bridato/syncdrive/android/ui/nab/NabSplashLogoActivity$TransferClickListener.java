/*
 * Click handler for the transfer button bound in initilizeMCTOrCloudChoiceScreen; a click hands
 * the activity to the launcher to start the MCT flow.
 */
package com.bridato.syncdrive.android.ui.nab;

import android.view.View;

class NabSplashLogoActivity$TransferClickListener implements View.OnClickListener {
    final NabSplashLogoActivity activity;

    NabSplashLogoActivity$TransferClickListener(NabSplashLogoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.mActivityLauncher.launchMCTFlow(activity);
    }
}
