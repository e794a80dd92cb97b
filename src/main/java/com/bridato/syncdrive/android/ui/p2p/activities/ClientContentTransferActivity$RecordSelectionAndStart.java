/*
 * Background task that starts a transfer. It records the selections into the shared data
 * collection and asks the feedback manager for a source score if one exists. It then hands
 * OpenInProgressScreen to the UI thread.
 */
package com.bridato.syncdrive.android.ui.p2p.activities;

import com.bridato.syncdrive.android.ui.p2p.DataCollectionPopulator;
import com.minonia.mct.ui.adapters.MctSelection;
import com.minonia.p2p.containers.datacollector.DataCollection;

class ClientContentTransferActivity$RecordSelectionAndStart implements Runnable {
    final ClientContentTransferActivity activity;
    final MctSelection[] selections;

    ClientContentTransferActivity$RecordSelectionAndStart(ClientContentTransferActivity activity,
            MctSelection[] selections) {
        this.activity = activity;
        this.selections = selections;
    }

    public void run() {
        DataCollection dataCollection = this.activity.mDataCollectionWrapper
                .getDataCollection();
        new DataCollectionPopulator(dataCollection, this.selections).populateSelection();
        if (this.activity.mFeedbackManager != null) {
            this.activity.mFeedbackManager.requestSourceScore(this.activity.transferService);
        }
        // Closing the dialog and launching a screen are UI work, so they are posted to the main
        // thread, and only after population has finished.
        this.activity.runOnUiThread(new ClientContentTransferActivity$RecordSelectionAndStart$OpenInProgressScreen(this));
    }
}
