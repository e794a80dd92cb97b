/*
 * Delayed task that closes the skip dialog only if it is still on screen; the isShowing check
 * skips a dialog that was already closed.
 */
package com.bridato.syncdrive.android.ui.p2p.activities;

import android.app.AlertDialog;

class ClientInProgressActivity$AutoCloseSkipDialog implements Runnable {
    final ClientInProgressActivity activity;
    final AlertDialog dialog;

    ClientInProgressActivity$AutoCloseSkipDialog(ClientInProgressActivity activity, AlertDialog alertDialog) {
        this.activity = activity;
        this.dialog = alertDialog;
    }

    public void run() {
        if (this.dialog.isShowing()) {
            this.dialog.dismiss();
        }
    }
}
