/*
 * Background task that writes the user's content selections into the activity's shared data
 * collection. run fetches the collection from the activity's wrapper when it runs, not when it is
 * built. It then has a DataCollectionPopulator record the contents only, and starts no screen
 * afterwards.
 */
package com.bridato.syncdrive.android.ui.p2p.activities;

import com.bridato.syncdrive.android.ui.p2p.DataCollectionPopulator;
import com.minonia.mct.ui.adapters.MctSelection;
import com.minonia.p2p.containers.datacollector.DataCollection;

class ClientContentTransferActivity$RecordSelectedContents implements Runnable {
    final ClientContentTransferActivity activity;
    final MctSelection[] selections;

    ClientContentTransferActivity$RecordSelectedContents(ClientContentTransferActivity activity,
            MctSelection[] selections) {
        this.activity = activity;
        this.selections = selections;
    }

    public void run() {
        DataCollection dataCollection = this.activity.mDataCollectionWrapper
                .getDataCollection();
        new DataCollectionPopulator(dataCollection, this.selections).populateContents();
    }
}
