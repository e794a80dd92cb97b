package com.bridato.syncdrive.android.ui.nab;

import android.content.DialogInterface;

/**
 * Negative button of the MCT dialog: it also starts the MCT flow, just like the transfer button.
 */
class NabSplashLogoActivity$8 implements DialogInterface.OnClickListener {
    final NabSplashLogoActivity activity;

    NabSplashLogoActivity$8(NabSplashLogoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.mActivityLauncher.launchMCTFlow(activity);
    }
}
