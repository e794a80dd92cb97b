package com.bridato.syncdrive.android.ui.nab;

import com.bridato.syncdrive.android.ui.R;

/**
 * Error 44 (another user owns the contacts backup of this device): the spinner stops and the user
 * is told; the choice buttons can be used again.
 */
class NabSplashLogoActivity$ShowUserChangedAlert implements Runnable {
    final NabSplashLogoActivity activity;

    NabSplashLogoActivity$ShowUserChangedAlert(NabSplashLogoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.hideProgress();
        activity.enableButtons();
        activity.showAlertDialog(activity.getString(R.string.user_changed_message), null);
    }
}
