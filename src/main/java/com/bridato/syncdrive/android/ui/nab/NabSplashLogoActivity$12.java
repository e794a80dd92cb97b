package com.bridato.syncdrive.android.ui.nab;

import com.bridato.syncdrive.android.ui.R;

/**
 * Shows the MDN-changed alert with the device MDN in display form. The dialog's button is handled
 * by $12$1.
 */
class NabSplashLogoActivity$12 implements Runnable {
    final NabSplashLogoActivity activity;

    NabSplashLogoActivity$12(NabSplashLogoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.showAlertDialog(activity.getString(R.string.mdn_changed_message,
            activity.mNabUtil.getDisplayMdn(activity
                    .mNabUtil.getDeviceMdn())), new NabSplashLogoActivity$12$1(this));
    }
}
