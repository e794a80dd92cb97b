package com.bridato.syncdrive.android.ui.nab;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

/**
 * OK of the notice shown after a finished phone-to-phone transfer: the notice is not shown again
 * and the choice screen (transfer, restore, sign up) follows.
 */
class NabSplashLogoActivity$MctUninstallNoticeOkListener implements DialogInterface.OnClickListener {
    final NabSplashLogoActivity activity;

    NabSplashLogoActivity$MctUninstallNoticeOkListener(NabSplashLogoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        activity.getSharedPreferences("ch_prefs", Context.MODE_PRIVATE).edit().putBoolean("mctTransferDone", false)
                .apply();
        activity.hideProgress();
        activity.viewSwitcher.showNext();
        activity.initilizeMCTOrCloudChoiceScreen();
        activity.signUpButton.setVisibility(View.VISIBLE);
    }
}
