/*
 * Runs off the UI thread and asks the activity's transfer service to cancel the restore; it does
 * nothing while the service is unset and ignores a RemoteException from the call.
 */
package com.bridato.syncdrive.android.ui.p2p.activities;

import android.os.RemoteException;

class CancelRestoreActivity$CancelRestoreTask implements Runnable {

	final CancelRestoreActivity activity;
	
	CancelRestoreActivity$CancelRestoreTask(CancelRestoreActivity activity){
		this.activity = activity;
	}

    @Override
    public void run() {
        if (activity.transferService != null) {
            try {
                activity.transferService.cancelRestore();
            } catch (RemoteException e) {
                /* Ignore */
            }
        }
    }
}
