/*
 * Fills the stopped-transfer layout with the restore title, message and a "got it" button. The
 * activity itself listens for the button, and a tap sends the exit broadcast instead of just
 * finishing this screen. The layout is chosen through getLayoutResId, and the rest of the summary
 * comes from AbstractTransferSummaryActivity.
 */
package com.bridato.syncdrive.android.ui.cloudfallback.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.bridato.syncdrive.android.ui.R;
import com.bridato.syncdrive.android.ui.application.SyncDrive;
import com.bridato.syncdrive.android.ui.gui.activities.AbstractTransferSummaryActivity;

/**
 * Summary shown when a cloud restore is stopped: what was restored so far, and a button that ends
 * the transfer through the exit broadcast.
 */
public class RestoreStoppedSummaryActivity extends AbstractTransferSummaryActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setActionBarTitle(getResources().getString(R.string.mct_transfer_restore_stopped_window_title));
    }

    @Override
    protected final int getLayoutResId() {
        return R.layout.mct_layout_transfer_stopped;
    }

    @Override
    protected void setupViews() {
        // The base setup runs first; the views looked up below belong to the layout from
        // getLayoutResId.
        super.setupViews();
        ((TextView) findViewById(R.id.mct_transfer_stopped_message)).setText(R.string.mct_stopped_transfer_restore_message);
        TextView buttonDone = (TextView) findViewById(R.id.mct_button_done);
        buttonDone.setText(R.string.mct_button_got_it);
        buttonDone.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Clicks on any other view do nothing here.
        if (v.getId() == R.id.mct_button_done) {
            SyncDrive.sendExitBroadcast(this);
        }
    }

    @Override
    protected Object getScreenTag() {
        return "MCT_CloudRestoreStopped";
    }
}
