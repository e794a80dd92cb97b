package com.bridato.syncdrive.android.ui.gui.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.bridato.syncdrive.android.ui.R;

/**
 * Tells the user that content of an older account is being moved to this one (the migration the
 * sign-in reported, see MigrationInfo) and how far it is; OK closes it.
 */
public class MigrationStatusActivity extends BaseActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getExited()) {
            return;
        }
        setContentView(R.layout.migration_status);
        ((TextView) findViewById(R.id.migration_status_text)).setText(
                getString(R.string.migration_status_message, String.valueOf(mMigrationInfo.getStatus())));
        ((TextView) findViewById(R.id.migration_details_text)).setText(mMigrationInfo.toString());
        findViewById(R.id.migration_ok_button).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        finish();
    }

    @Override
    protected Object getScreenTag() {
        return "MigrationStatus";
    }
}
