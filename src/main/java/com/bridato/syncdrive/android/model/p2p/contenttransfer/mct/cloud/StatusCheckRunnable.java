/*
 * Polls the remote transfer state for TransferStatus on its main-looper handler. scheduleCheck
 * posts this poll to run 500 ms later.
 */
package com.bridato.syncdrive.android.model.p2p.contenttransfer.mct.cloud;

class StatusCheckRunnable implements Runnable {
    final TransferStatus status;

    StatusCheckRunnable(TransferStatus status) {
        this.status = status;
    }

    @Override
    public void run() {
        (new Object[3])[0] = status.running;
        (new Object[3])[1] = status.transferOperation;
        (new Object[3])[2] = status.isRemoteReady();
        // Uses the same test as refresh. Polling continues only while no local run is active, the
        // service reports a transfer and handleConnectivity has not cleared notifications.
        // Otherwise clearNotifications also removes any pending check.
        if (!status.running && status.isRemoteReady()) {
            if (!status.handleConnectivity()) {
                status.scheduleCheck();
            }
        } else {
            status.clearNotifications();
        }
    }
}
