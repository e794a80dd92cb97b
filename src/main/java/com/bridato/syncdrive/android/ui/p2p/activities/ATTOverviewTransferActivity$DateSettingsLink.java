package com.bridato.syncdrive.android.ui.p2p.activities;

import android.content.Intent;
import android.provider.Settings;
import android.text.style.ClickableSpan;
import android.view.View;

/**
 * Link of the overview text that opens the date: the system date settings.
 */
class ATTOverviewTransferActivity$DateSettingsLink extends ClickableSpan {

    final ATTOverviewTransferActivity activity;

    ATTOverviewTransferActivity$DateSettingsLink(ATTOverviewTransferActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View widget) {
        activity.startActivity(new Intent(Settings.ACTION_DATE_SETTINGS));
    }
}
