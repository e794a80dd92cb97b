/*
 * Clickable span in the overview text that opens MctLicencesActivity. The span uses the activity
 * it was built with.
 */
package com.bridato.syncdrive.android.ui.p2p.activities;

import android.content.Intent;
import android.text.style.ClickableSpan;
import android.view.View;

import com.bridato.syncdrive.android.ui.p2p.MctLicencesActivity;

/**
 * Link of the overview text that opens the terms: the licences page.
 */
class ATTOverviewTransferActivity$LicencesLink extends ClickableSpan {

    final ATTOverviewTransferActivity activity;

    ATTOverviewTransferActivity$LicencesLink(ATTOverviewTransferActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View widget) {
        // The activity is the context for the explicit intent.
        activity.startActivity(new Intent(activity, MctLicencesActivity.class));
    }
}
