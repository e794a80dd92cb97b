package com.bridato.syncdrive.android.ui.cloudfallback.activities;

import android.os.RemoteException;

/**
 * Prepares the restore off the UI thread: the transfer service drops any phone-to-phone peer, so
 * the restore runs from the cloud storage, then the progress screen is opened on the UI thread.
 */
class ContentRestoreActivity$SelectCloudForRestore implements Runnable {

    final ContentRestoreActivity activity;

    ContentRestoreActivity$SelectCloudForRestore(ContentRestoreActivity activity) {
        this.activity = activity;
    }

    public final void run() {
        if (activity.transferService != null) {
            try {
                activity.transferService.setRemoteEndpoint("cloud", "", 0, false);
            } catch (RemoteException e) {
                activity.mLog.e("ContentRestoreActivity", "cannot select the cloud storage: ", e);
            }
        }
        activity.runOnUiThread(new ContentRestoreActivity$SelectCloudForRestore$OpenRestoreProgress(this));
    }
}
