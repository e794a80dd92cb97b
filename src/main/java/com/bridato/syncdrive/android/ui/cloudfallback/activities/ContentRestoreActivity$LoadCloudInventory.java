/*
 * Loads the cloud inventory and its data collection on a background thread, then hands the result
 * to the UI thread. The item collection decides everything. When it is null nothing else is
 * loaded, yet ContentRestoreActivity$LoadCloudInventory$ShowSelections is still posted so the wait
 * dialog closes.
 */
package com.bridato.syncdrive.android.ui.cloudfallback.activities;

import com.minonia.p2p.containers.ItemCollection;
import com.minonia.p2p.containers.datacollector.DataCollection;

/**
 * Loads the cloud item collection and its data collection, then updates the UI.
 */
class ContentRestoreActivity$LoadCloudInventory implements Runnable {
    ContentRestoreActivity$LoadCloudInventory(ContentRestoreActivity activity) {
        this.activity = activity;
    }

    public final void run() {
        ItemCollection cloudItemCollection =
                this.activity.mMobileContentTransfer.loadInventory("cloud", new ContentRestoreActivity$CloudDownloadProgress(this.activity));
        if (cloudItemCollection != null) {
            DataCollection cloudDataCollection =
                    this.activity.mMobileContentTransfer.loadDataCollection(new ContentRestoreActivity$CloudDownloadProgress(this.activity));
            if (cloudDataCollection != null) {
                // The new collection is tagged as a cloud link before it replaces the one the
                // wrapper holds.
                cloudDataCollection.getNetworkInfo().setValue("link_type", "cloud");
                this.activity.mDataCollectionWrapper.setDataCollection(cloudDataCollection);
            }

            // Tags whatever collection the wrapper holds now, which also covers the case where no
            // new data collection loaded.
            this.activity.mDataCollectionWrapper.getDataCollection().getNetworkInfo().setValue("link_type", "cloud");
        }

        this.activity.runOnUiThread(new ContentRestoreActivity$LoadCloudInventory$ShowSelections(this, cloudItemCollection));
    }

    final ContentRestoreActivity activity;

}
