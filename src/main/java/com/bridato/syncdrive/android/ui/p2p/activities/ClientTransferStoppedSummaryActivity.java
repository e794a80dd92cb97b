/*
 * Summary screen for a transfer that was stopped on the new phone. It reuses the base summary
 * layout with its own title and header. The action button opens ClientExitActivity and closes this
 * screen.
 */
package com.bridato.syncdrive.android.ui.p2p.activities;

import android.os.Bundle;
import android.view.View;

import com.bridato.syncdrive.android.ui.R;
import com.bridato.syncdrive.android.ui.gui.activities.AbstractTransferSummaryActivity;

/**
 * The new phone's summary of a stopped transfer: what arrived before it stopped. Its button goes
 * on to ClientExitActivity.
 */
public class ClientTransferStoppedSummaryActivity extends AbstractTransferSummaryActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setActionBarTitleFromResource(R.string.client_transfer_stopped_title);
        // headerText comes from the base summary activity.
        headerText.setText(R.string.client_transfer_stopped_header);
    }

    @Override
    protected final int getLayoutResId() {
        return R.layout.client_transfer_summary;
    }

    @Override
    public void onClick(View v) {
        // Only the summary action button is handled; clicks from other views are ignored.
        if (v.getId() == R.id.summary_action_button) {
            launchActivity(ClientExitActivity.class);
            // Finishing here keeps Back from returning to the summary after the exit screen opens.
            finish();
        }
    }

    @Override
    protected final Object getScreenTag() {
        return "MCT_TransferStoppedTarget";
    }
}
