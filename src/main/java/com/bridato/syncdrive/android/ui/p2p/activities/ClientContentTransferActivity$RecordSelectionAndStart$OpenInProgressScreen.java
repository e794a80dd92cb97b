/*
 * UI-thread step that ends the transfer preparation: it closes the progress dialog of the owning
 * task's activity, then opens the ClientInProgressActivity screen.
 */
package com.bridato.syncdrive.android.ui.p2p.activities;

class ClientContentTransferActivity$RecordSelectionAndStart$OpenInProgressScreen implements Runnable {
    final ClientContentTransferActivity$RecordSelectionAndStart owner;

    ClientContentTransferActivity$RecordSelectionAndStart$OpenInProgressScreen(ClientContentTransferActivity$RecordSelectionAndStart owner) {
        this.owner = owner;
    }

    public void run() {
        this.owner.activity.dismissProgressDialog();
        this.owner.activity.launchActivity(ClientInProgressActivity.class);
    }
}
