package com.bridato.syncdrive.android.ui.nab;

import android.content.DialogInterface;

/**
 * Positive button of the MCT dialog: starts the MCT (phone to phone transfer) flow.
 */
class NabSplashLogoActivity$7 implements DialogInterface.OnClickListener {
    final NabSplashLogoActivity activity;

    NabSplashLogoActivity$7(NabSplashLogoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        activity.mActivityLauncher.launchMCTFlow(activity);
    }
}
