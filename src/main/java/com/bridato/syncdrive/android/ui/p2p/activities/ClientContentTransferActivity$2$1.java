package com.bridato.syncdrive.android.ui.p2p.activities;

/**
 * Runs on the UI thread after the selection is recorded. It closes the progress dialog and opens
 * the in-progress screen.
 */
class ClientContentTransferActivity$2$1 implements Runnable {
    final ClientContentTransferActivity$2 owner;

    ClientContentTransferActivity$2$1(ClientContentTransferActivity$2 this$1) {
        this.owner = this$1;
    }

    public void run() {
        this.owner.activity.dismissProgressDialog();
        this.owner.activity.launchActivity(ClientInProgressActivity.class);
    }
}
