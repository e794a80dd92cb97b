/*
 * Handles the on-screen transfer button, which initViews wires only when the options menu is not
 * used. It records the transfer type as "p2p" among the activity's additional values and then runs
 * onProceed, the same path the menu action takes.
 */
package com.bridato.syncdrive.android.ui.gui.activities;

import android.view.View;

class AbstractSelectContentActivity$TransferClickListener implements View.OnClickListener {
    final AbstractSelectContentActivity activity;

    AbstractSelectContentActivity$TransferClickListener(final AbstractSelectContentActivity abstractSelectContentActivity) {
        this.activity = abstractSelectContentActivity;
    }

    @Override
    public void onClick(View view) {
        this.activity.setAdditionalValue("transfer_type",
                "p2p");
        this.activity.onProceed();
    }
}
