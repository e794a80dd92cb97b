/*
 * The restore button starts a forced new contacts sync with this activity as its result handler.
 * Success shows a short toast and closes the screen; failure re-enables the button and shows the
 * error code. The later button only closes the screen.
 */
package com.bridato.syncdrive.android.ui.nab;

import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.bridato.syncdrive.android.model.nab.NabResultHandler;
import com.bridato.syncdrive.android.model.nab.exceptions.NabException;
import com.bridato.syncdrive.android.model.nab.util.NabActions;
import com.bridato.syncdrive.android.ui.R;
import com.minonia.syncdrive.android.nab.NabManager;

import java.util.HashMap;
import java.util.Map;

import javax.inject.Inject;

/**
 * Opened from the "contacts found in the cloud" notification: the user can bring the contacts
 * backed up before onto this device (a new contacts sync) or leave it for later.
 */
public class ContactSnapshotFoundActivity extends NabBaseActivity implements NabResultHandler {

    @Inject
    NabManager mNabManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.contact_snapshot_found);
        findViewById(R.id.snapshot_restore_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button is disabled at once, so further taps cannot start a second sync while
                // the first is pending; onNabCallFail turns it back on.
                v.setEnabled(false);
                Map<String, Object> parameters = new HashMap<String, Object>();
                parameters.put("sync-force-new-sync", true);
                parameters.put("sync-manual-start-confirmed", true);
                mNabManager.getNabSyncManager().startSync(parameters, ContactSnapshotFoundActivity.this);
            }
        });
        findViewById(R.id.snapshot_later_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public void onNabCallSuccess(NabActions action, Map<String, Object> results) {
        Toast.makeText(this, R.string.snapshot_restore_started, Toast.LENGTH_SHORT).show();
        finish();
    }

    @Override
    public void onNabCallFail(NabException e) {
        // The button is looked up again by id rather than kept in a field; re-enabling it lets the
        // user retry.
        findViewById(R.id.snapshot_restore_button).setEnabled(true);
        // The exception's error code is formatted into the nab_error_code string and shown in a
        // long toast.
        Toast.makeText(this, getString(R.string.nab_error_code, e.getErrorCode()), Toast.LENGTH_LONG).show();
    }
}
