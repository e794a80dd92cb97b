/*
 * Shows a one-button dialog telling the user the server transfer has stopped. Back presses are
 * ignored, so the only way out is the button, which sends the app-wide exit broadcast.
 */
package com.bridato.syncdrive.android.ui.p2p.activities;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import com.bridato.syncdrive.android.ui.R;
import com.bridato.syncdrive.android.ui.application.SyncDrive;
import com.bridato.syncdrive.android.ui.gui.activities.BaseActivity;
import com.minonia.android.ui.widgets.DialogButtons;
import com.minonia.android.ui.widgets.DialogTitle;

public class ServerTransferStoppedActivity extends BaseActivity implements OnClickListener {
	@Override
	public void onBackPressed(){
		// Back navigation is blocked on this screen
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);


		// The layout must be set before the findViewById calls below, or they would find no views.
		setContentView(R.layout.server_transfer_stopped);
		// This screen closes on the exit broadcast its button sends, like the screens below it.
		registerReceiver();
		((DialogTitle)findViewById(R.id.dialog_title)).setTitle(R.string.server_transfer_stopped_title);

		((TextView)findViewById(R.id.dialog_message)).setText(R.string.server_transfer_stopped_message);
		((DialogButtons)findViewById(R.id.dialog_buttons)).setButton(getString(R.string.server_transfer_stopped_button), this);
		
	}
	@Override
	public void onClick(View v) {
		// Only the dialog's own button triggers the exit; clicks from any other view do nothing.
		if (v.getId() == R.id.dialog_button) {
			SyncDrive.sendExitBroadcast(getApplicationContext());
		}
		
	}

}
