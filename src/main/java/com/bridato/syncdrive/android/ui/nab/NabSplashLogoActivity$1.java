package com.bridato.syncdrive.android.ui.nab;

import android.view.View;

/**
 * Transfer button: starts the MCT flow with the splash activity as its context.
 */
class NabSplashLogoActivity$1 implements View.OnClickListener {
    final NabSplashLogoActivity activity;

    NabSplashLogoActivity$1(NabSplashLogoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.mActivityLauncher.launchMCTFlow(activity);
    }
}
