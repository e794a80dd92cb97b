/*
 * Thread started after a transfer is cancelled. It waits one second and ignores interruption. It
 * then stamps the transfer end time, updates the transferred categories and submits the data
 * collection, in that order.
 */
package com.bridato.syncdrive.android.ui.p2p.activities;

import java.util.Date;

class ClientInProgressActivity$SubmitDataCollectionThread extends Thread {
    final ClientInProgressActivity activity;

    ClientInProgressActivity$SubmitDataCollectionThread(ClientInProgressActivity activity) {
        super();
        this.activity = activity;
    }

    public void run() {
        try {
            sleep(1000L);
        } catch (InterruptedException e) {
        }
        this.activity.mDataCollectionWrapper.getDataCollection().getApplication().setTransferEnd(new Date());
        this.activity.updateTransferredCategories();
        this.activity.submitDataCollection();
    }
}
