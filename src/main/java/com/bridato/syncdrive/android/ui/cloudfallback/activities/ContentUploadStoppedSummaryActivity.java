/*
 * Shows the summary screen after a cloud upload was stopped, with a stopped message and a single
 * done button. Pressing that button sends the exit broadcast through SyncDrive. Clicks on any
 * other view do nothing here, because this override does not call the base onClick.
 */
package com.bridato.syncdrive.android.ui.cloudfallback.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.bridato.syncdrive.android.ui.R;
import com.bridato.syncdrive.android.ui.application.SyncDrive;
import com.bridato.syncdrive.android.ui.gui.activities.AbstractTransferSummaryActivity;

public class ContentUploadStoppedSummaryActivity extends
		AbstractTransferSummaryActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setActionBarTitle(getResources().getString(R.string.mct_transfer_upload_stopped_window_title));
		
	}

	@Override
	protected final int getLayoutResId() {
        return R.layout.mct_layout_transfer_stopped;
    }

	@Override
	protected Object getScreenTag() {
		return "MCT_CloudUploadStopped";
	}

	@Override
	protected void setupViews() {
		super.setupViews();
		
		TextView mctTransferStoppedMessage = ((TextView)findViewById(R.id.mct_transfer_stopped_message));
		mctTransferStoppedMessage.setText(R.string.mct_stopped_transfer_upload_message);
		
		TextView buttonDone = (TextView) findViewById(R.id.mct_button_done);
		buttonDone.setText(R.string.mct_button_got_it);
		// The activity itself handles this click in onClick below.
		buttonDone.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.mct_button_done) {
			SyncDrive.sendExitBroadcast(this);
		}
	}
}
