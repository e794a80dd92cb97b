package com.bridato.syncdrive.android.ui.cloudfallback.activities;

import com.minonia.mct.sdk.interfaces.RemoteStorageManager;

/**
 * Reads the cloud usage info and refreshes the selection when space is available.
 */
class ContentUploadActivity$ReadCloudUsage implements Runnable {
    /**
     * Fetches usage off the UI thread because the call goes to remote storage.
     */
    ContentUploadActivity$ReadCloudUsage(ContentUploadActivity activity) {
        this.activity = activity;
    }

    public final void run() {
        try {
            // On exception, usageInfo stays null and the limit stays zero.
            this.activity.usageInfo = this.activity.mMobileContentTransfer.getUsageInfo("cloud");
        } catch (RemoteStorageManager.RemoteStorageManagerException ex) {
            ex.printStackTrace();
        }
        // Posted also with no usage or no free space: the limit label then shows zero and the
        // selections are built, with backing up disabled.
        this.activity.runOnUiThread(new ContentUploadActivity$ReadCloudUsage$ShowSelections(this));
    }

    final ContentUploadActivity activity;

}
