package com.bridato.syncdrive.android.ui.nab;

import com.bridato.syncdrive.android.ui.R;

/**
 * Shows the MDN-changed alert with the device MDN in display form. The dialog's button is handled
 * by NabSplashLogoActivity$ShowMdnChangedAlert$ResetAppClickListener.
 */
class NabSplashLogoActivity$ShowMdnChangedAlert implements Runnable {
    final NabSplashLogoActivity activity;

    NabSplashLogoActivity$ShowMdnChangedAlert(NabSplashLogoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.showAlertDialog(activity.getString(R.string.mdn_changed_message,
            activity.mNabUtil.getDisplayMdn(activity
                    .mNabUtil.getDeviceMdn())), new NabSplashLogoActivity$ShowMdnChangedAlert$ResetAppClickListener(this));
    }
}
