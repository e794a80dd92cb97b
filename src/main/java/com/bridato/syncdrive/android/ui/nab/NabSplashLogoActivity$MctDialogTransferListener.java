package com.bridato.syncdrive.android.ui.nab;

import android.content.DialogInterface;

/**
 * Positive button of the MCT dialog: starts the MCT (phone to phone transfer) flow.
 */
class NabSplashLogoActivity$MctDialogTransferListener implements DialogInterface.OnClickListener {
    final NabSplashLogoActivity activity;

    NabSplashLogoActivity$MctDialogTransferListener(NabSplashLogoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        activity.mActivityLauncher.launchMCTFlow(activity);
    }
}
