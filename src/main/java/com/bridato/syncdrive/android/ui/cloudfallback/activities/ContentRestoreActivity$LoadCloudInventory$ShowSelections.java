/*
 * Runs on the UI thread after the cloud inventory load. It always dismisses the wait dialog, and
 * builds the selection list only when an item collection was loaded.
 */
package com.bridato.syncdrive.android.ui.cloudfallback.activities;

import com.minonia.p2p.containers.ItemCollection;

class ContentRestoreActivity$LoadCloudInventory$ShowSelections implements Runnable {
    ContentRestoreActivity$LoadCloudInventory$ShowSelections(ContentRestoreActivity$LoadCloudInventory parent, ItemCollection itemCollection)
    {
        this.parent = parent;
        this.itemCollection = itemCollection;
    }

    public final void run()
    {
        parent.activity.dismissProgressDialog();
        if(itemCollection != null)
            parent.activity.loadSelections();
    }

  final ContentRestoreActivity$LoadCloudInventory parent;

  final ItemCollection itemCollection;

}
