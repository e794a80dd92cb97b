package com.bridato.syncdrive.android.ui.nab;

import android.content.DialogInterface;
import android.view.View;

/**
 * Negative button of the MCT dialog: skips the MCT flow; the choice screen (transfer, restore,
 * sign up) is shown instead.
 */
class NabSplashLogoActivity$MctDialogSkipTransferListener implements DialogInterface.OnClickListener {
    final NabSplashLogoActivity activity;

    NabSplashLogoActivity$MctDialogSkipTransferListener(NabSplashLogoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        activity.viewSwitcher.showNext();
        activity.initilizeMCTOrCloudChoiceScreen();
        activity.signUpButton.setVisibility(View.VISIBLE);
    }
}
