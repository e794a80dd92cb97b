/*
 * Posted to the UI thread after the cloud usage read. It refreshes the limit label from the usage
 * info, then builds the selection list.
 */
package com.bridato.syncdrive.android.ui.cloudfallback.activities;

class ContentUploadActivity$ReadCloudUsage$ShowSelections implements Runnable {
    ContentUploadActivity$ReadCloudUsage$ShowSelections(ContentUploadActivity$ReadCloudUsage parent) {
        this.parent = parent;
    }

    public final void run() {
        parent.activity.onProceed();
        parent.activity.loadSelections();
    }

    final ContentUploadActivity$ReadCloudUsage parent;
}
