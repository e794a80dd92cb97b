package com.bridato.syncdrive.android.ui.p2p.activities;

import android.content.Intent;
import android.text.style.ClickableSpan;
import android.view.View;

import com.bridato.syncdrive.android.ui.p2p.MctLicenceCheckActivity;

/**
 * Link of the overview text that opens the licence check: the licence check page.
 */
class ATTOverviewTransferActivity$LicenceCheckLink extends ClickableSpan {

    final ATTOverviewTransferActivity activity;

    ATTOverviewTransferActivity$LicenceCheckLink(ATTOverviewTransferActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View widget) {
        activity.startActivity(new Intent(activity, MctLicenceCheckActivity.class));
    }
}
