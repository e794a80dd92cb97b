/*
 * Click listener that passes a tap on the debug button to initDebugMode on the activity it was
 * built with; the tapped view is not used.
 */
package com.bridato.syncdrive.android.ui.p2p.activities;

import android.view.View;

class ATTOverviewTransferActivity$DebugClickListener implements View.OnClickListener {
	final ATTOverviewTransferActivity activity;
	
	ATTOverviewTransferActivity$DebugClickListener(ATTOverviewTransferActivity activity){
		this.activity = activity;
	}

    @Override
    public void onClick(View v) {
        activity.initDebugMode();
    }
}
