/*
 * Runs on the UI thread once the cloud restore is set up. It closes the wait dialog opened by
 * startTransfer and opens RestoreInProgressActivity.
 */
package com.bridato.syncdrive.android.ui.cloudfallback.activities;

class ContentRestoreActivity$SelectCloudForRestore$OpenRestoreProgress implements Runnable {
    ContentRestoreActivity$SelectCloudForRestore$OpenRestoreProgress(ContentRestoreActivity$SelectCloudForRestore parent) {
        this.parent = parent;
    }

    public final void run() {
        parent.activity.dismissProgressDialog();
        parent.activity.launchActivity(RestoreInProgressActivity.class);
    }

    final ContentRestoreActivity$SelectCloudForRestore parent;
}
