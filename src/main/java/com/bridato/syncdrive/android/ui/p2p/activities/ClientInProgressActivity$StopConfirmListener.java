package com.bridato.syncdrive.android.ui.p2p.activities;

import android.content.DialogInterface;
import android.widget.Toast;

import com.bridato.syncdrive.android.ui.R;

/**
 * Confirm handler for the stop dialog. It shows a short toast
 * and then asks the activity to stop.
 */
class ClientInProgressActivity$StopConfirmListener implements DialogInterface.OnClickListener {
    final ClientInProgressActivity activity;

    ClientInProgressActivity$StopConfirmListener(ClientInProgressActivity activity) {
        this.activity = activity;
    }

    public void onClick(DialogInterface dialog, int which) {
        Toast.makeText(this.activity, this.activity.getString(R.string.stop_transfer_toast), Toast.LENGTH_SHORT).show();
        this.activity.onStopRequested();
    }
}
