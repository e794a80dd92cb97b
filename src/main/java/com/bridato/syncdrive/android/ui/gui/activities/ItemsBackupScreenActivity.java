/*
 * Shows whether the contacts backup runs and how many contacts went up per period, and draws it
 * all again through showState on resume, on each sync state change, on each auth answer and on
 * each refresh. onResume registers the screen with the NAB sync manager and onPause removes it, so
 * sync callbacks reach it only between the two. Sync and result callbacks post their view changes
 * with runOnUiThread. A backup started from the button reports back to this screen as its
 * NabResultHandler: success redraws the state, and failure shows the failed text and enables the
 * button again.
 */
package com.bridato.syncdrive.android.ui.gui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.bridato.syncdrive.android.model.Constants;
import com.bridato.syncdrive.android.model.nab.NabResultHandler;
import com.bridato.syncdrive.android.model.nab.exceptions.NabException;
import com.bridato.syncdrive.android.model.nab.util.NabActions;
import com.bridato.syncdrive.android.ui.R;
import com.minonia.syncdrive.android.nab.NabManager;
import com.minonia.syncdrive.android.nab.NabSyncManager$NabSyncListener;
import com.minonia.syncdrive.android.nab.api.INabActivityPeriod;

import java.util.Map;

import javax.inject.Inject;

/**
 * The contacts backup screen (home screen's contacts count): whether the contacts backup is
 * running, how many contacts were backed up in the last day, week and month, a button to back up
 * now and one to see the contacts.
 */
public class ItemsBackupScreenActivity extends MainActivity implements View.OnClickListener,
        NabSyncManager$NabSyncListener, NabResultHandler {

    @Inject
    NabManager mNabManager;

    private TextView statusText;
    private TextView dayCount;
    private TextView weekCount;
    private TextView monthCount;
    private Button backupButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When the base class has exited, no views are built and the fields stay null, which is
        // why onResume and onPause make the same check.
        if (getExited()) {
            return;
        }
        setContentView(R.layout.items_backup_screen);
        setActionBarTitle(R.string.contacts_backup_title);
        enableSlidingMenu(R.string.sliding_menu_title);
        statusText = (TextView) findViewById(R.id.backup_screen_status);
        dayCount = (TextView) findViewById(R.id.backup_screen_day_count);
        weekCount = (TextView) findViewById(R.id.backup_screen_week_count);
        monthCount = (TextView) findViewById(R.id.backup_screen_month_count);
        backupButton = (Button) findViewById(R.id.backup_screen_backup_button);
        backupButton.setOnClickListener(this);
        findViewById(R.id.backup_screen_contacts_button).setOnClickListener(this);
        // Tells MainActivity that this screen's views now exist.
        mUIInitialised = true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (!getExited()) {
            // Paired with the removal in onPause; registering on every resume without that removal
            // would leave this screen listening after it is gone.
            mNabManager.getNabSyncManager().addListener(this);
            showState();
        }
    }

    @Override
    protected void onPause() {
        if (!getExited()) {
            mNabManager.getNabSyncManager().removeListener(this);
        }
        super.onPause();
    }

    final void showState() {
        // The button follows the sync state, so it stays disabled while the manager reports a sync
        // running.
        boolean syncing = mNabManager.getNabSyncManager().isSyncing();
        statusText.setText(syncing ? R.string.contacts_backup_running : R.string.contacts_backup_idle);
        backupButton.setEnabled(!syncing);
        // Each label is the activity tracker's count for its period as plain digits; for example a
        // week count of 12 shows "12".
        dayCount.setText(String.valueOf(
                mNabManager.getActivityTracker().getActivityPeriod(INabActivityPeriod.PERIOD_DAY).getCount()));
        weekCount.setText(String.valueOf(
                mNabManager.getActivityTracker().getActivityPeriod(INabActivityPeriod.PERIOD_WEEK).getCount()));
        monthCount.setText(String.valueOf(
                mNabManager.getActivityTracker().getActivityPeriod(INabActivityPeriod.PERIOD_MONTH).getCount()));
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.backup_screen_backup_button) {
            // Disabled at once, before the manager reports the sync running, so a second tap does
            // nothing; only a redraw or onNabCallFail enables it again.
            backupButton.setEnabled(false);
            // This screen is passed as the result handler, so onNabCallSuccess or onNabCallFail
            // follows.
            mNabManager.getNabSyncManager().startSync(null, this);
        } else if (view.getId() == R.id.backup_screen_contacts_button) {
            startActivity(new Intent(this, ContactsViewPager.class));
        }
    }

    @Override
    public void onSyncStateChanged() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The posted runnable can run after the screen has begun finishing; it then draws
                // nothing.
                if (!isFinishing()) {
                    showState();
                }
            }
        });
    }

    @Override
    public void onNabCallSuccess(NabActions action, Map<String, Object> responseValues) {
        // Success is shown the same way as a state change: state and counts are read again on the
        // UI thread.
        onSyncStateChanged();
    }

    @Override
    public void onNabCallFail(NabException exception) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!isFinishing()) {
                    statusText.setText(R.string.contacts_backup_failed);
                    backupButton.setEnabled(true);
                }
            }
        });
    }

    /**
     * Whatever the stage or offline flag, the screen shows the same state and counts.
     */
    @Override
    protected void setUpViews(Constants.AuthResponseStage stage, boolean offlineMode) {
        showState();
    }

    @Override
    protected void refreshViews(boolean forceRefresh) {
        showState();
    }

    @Override
    protected Object getScreenTag() {
        return "ContactsBackup";
    }
}
