/*
 * Receives the MctNetworkCheck result and picks the next splash screen: on an initial check while
 * online, a Get Started button or the MCT dialog; otherwise, the choice screen when a user
 * determination is pending.
 */
package com.bridato.syncdrive.android.ui.nab;

import android.view.View;

import com.bridato.syncdrive.android.ui.R;

class NabSplashLogoActivity$StartScreenAfterNetworkCheck implements NabSplashLogoActivity$NetworkCheck {
    final NabSplashLogoActivity activity;

    final boolean isInitialNetworkCheck;

    NabSplashLogoActivity$StartScreenAfterNetworkCheck(NabSplashLogoActivity activity, boolean isInitialNetworkCheck) {
        this.activity = activity;
        this.isInitialNetworkCheck = isInitialNetworkCheck;

    }

    @Override
    public void checkNetwork(boolean isOnline) {
        if (isInitialNetworkCheck && isOnline) {
            activity.hideProgress();
            boolean launchTransferOnFirstRun = activity.getResources()
                    .getBoolean(R.bool.launch_transfer_on_first_run);
            // firstRun() sets the stored not_first_run flag, and short-circuiting means it is only
            // read and set when the resource is true; a second call returns false.
            if (launchTransferOnFirstRun && activity.firstRun()) {
                activity.showGetStartedButton(R.id.get_started_button);
                activity.makeTermsAndConditionsClickable(R.id.terms_and_conditions_get_started);
            } else {
                activity.constructDialogForMCTNetwork();
            }
        } else {
            if (activity.getAccountSummaryForUserDetermination) {
                activity.hideProgress();
                activity.viewSwitcher.showNext();
                activity.initilizeMCTOrCloudChoiceScreen();
                activity.signUpButton.setVisibility(View.VISIBLE);
                // Cleared so a later callback does not switch the view again.
                activity.getAccountSummaryForUserDetermination = false;
            }
        }
    }
}
