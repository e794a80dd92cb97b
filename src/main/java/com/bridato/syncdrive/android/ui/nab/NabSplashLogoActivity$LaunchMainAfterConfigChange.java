package com.bridato.syncdrive.android.ui.nab;

/**
 * The configuration of the user's account arrived: the start ends at the main screen.
 */
class NabSplashLogoActivity$LaunchMainAfterConfigChange implements Runnable {
    final NabSplashLogoActivity activity;

    NabSplashLogoActivity$LaunchMainAfterConfigChange(NabSplashLogoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.hideProgress();
        if (activity.mIsMctStandalone) {
            activity.mActivityLauncher.launchStandAloneMainActivity(activity, activity.getIntent());
        } else {
            activity.mActivityLauncher.launchMainActivity(activity, activity.getIntent());
        }
        activity.finish();
    }
}
