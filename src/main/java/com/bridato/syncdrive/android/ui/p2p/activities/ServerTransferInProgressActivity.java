/*
 * The screen fills in hooks of AbstractTransferInProgressActivity. initViews sets the layout and
 * title, and initData looks up the views and registers the inactivity receiver.
 * createProgressFilter names the broadcast action for progress, and updateTransferProgress and
 * onNoProgressData render it. The service hooks return false or do nothing. initData must have run
 * before either render hook, since both write into the fields it sets.
 */
package com.bridato.syncdrive.android.ui.p2p.activities;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.RemoteException;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bridato.syncdrive.android.ui.R;
import com.bridato.syncdrive.android.ui.gui.activities.AbstractTransferInProgressActivity;
import com.minonia.p2p.containers.AllTransferableCategories;
import com.minonia.p2p.containers.TransferableCategory;

/**
 * The old phone's screen while the new phone pulls its content; the transfer service opens it
 * (action com.minonia.p2p.ACTION_SERVER_TRANSFERRING_ACTIVITY) when the new phone reports the
 * transfer started. The progress comes from the new phone's status reports
 * (com.minonia.p2p.ACTION_GLOBAL_PROGRESS). A silent new phone (ACTION_SERVER_INACTIVITY) is
 * reported; the stop button stops the server.
 */
public class ServerTransferInProgressActivity extends AbstractTransferInProgressActivity {

    /**
     * Set in initData; null until it has run.
     */
    private TextView statusText;
    private TextView countText;
    private ProgressBar progressBar;

    private final BroadcastReceiver inactivityReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Any matching broadcast raises the warning; the intent's extras are not read.
            showWarning(getString(R.string.server_inactivity_warning));
        }
    };

    @Override
    protected final void initViews() {
        setContentView(R.layout.server_transfer_in_progress);
        setActionBarTitleFromResource(R.string.server_transfer_in_progress_title);
    }

    @Override
    protected final void initData() {
        statusText = (TextView) findViewById(R.id.server_transfer_status);
        countText = (TextView) findViewById(R.id.server_transfer_count);
        progressBar = (ProgressBar) findViewById(R.id.server_transfer_progress);
        ((Button) findViewById(R.id.server_transfer_stop_button)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmStop();
            }
        });
        // Registered here and released in onDestroy, so the warning can appear only while the
        // screen exists.
        registerReceiver(inactivityReceiver, new IntentFilter("com.minonia.p2p.ACTION_SERVER_INACTIVITY"));
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(inactivityReceiver);
        super.onDestroy();
    }

    /**
     * The server side does not run a transfer of its own: nothing is requested from the service.
     */
    @Override
    protected void startProgressService() throws RemoteException {
    }

    @Override
    protected IntentFilter createProgressFilter() {
        return new IntentFilter("com.minonia.p2p.ACTION_GLOBAL_PROGRESS");
    }

    @Override
    protected final boolean bindToTransferService() {
        return false;
    }

    @Override
    protected final boolean isRestoreMode() {
        return false;
    }

    @Override
    protected final void onNoProgressData() {
        statusText.setText(R.string.server_transfer_waiting);
    }

    @Override
    protected final void updateTransferProgress(AllTransferableCategories transferables, long timeRemaining,
            TransferableCategory currentTransferringCategory, long totalBytesTransferred, long totalBytesSize) {
        // Without a current category both texts keep their last values.
        if (currentTransferringCategory != null) {
            statusText.setText(getString(R.string.server_transfer_sending,
                    getCategoryLabel(currentTransferringCategory.getName(), true)));
            // Shows how many of the category's files have been sent, out of its total, and the
            // remaining time formatted as a duration.
            countText.setText(getString(R.string.server_transfer_count_format,
                    currentTransferringCategory.getTransferredFiles(), currentTransferringCategory.getCount(),
                    mMobileContentTransferUtils.formatDuration(timeRemaining)));
        }
        // A zero total leaves the bar as it was. The +1 keeps the maximum at least 1: 500 bytes
        // give a maximum of 1 and a progress of 0, while 10,240 of 20,480 bytes give 10 of 21.
        if (totalBytesSize > 0) {
            // Kilobytes keep large transfers inside the bar's int range.
            progressBar.setMax((int) (totalBytesSize / 1024L) + 1);
            progressBar.setProgress((int) (totalBytesTransferred / 1024L));
        }
    }

    /**
     * The negative button has no listener, so cancelling only closes the dialog and nothing else
     * happens.
     */
    private void confirmStop() {
        new AlertDialog.Builder(this)
                .setTitle(R.string.server_stop_title)
                .setMessage(R.string.server_stop_message)
                .setPositiveButton(R.string.server_stop_confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Event 14 is raised before the pause, so it is counted even if the pause
                        // throws.
                        mFeedbackManager.handleScoringEvent(14);
                        try {
                            transferService.pause();
                        } catch (RemoteException e) {
                            // A failed pause is only logged; the stopped screen still opens and
                            // this one finishes.
                            mLog.e(getClass().getSimpleName(), "stopping the server failed: ", e);
                        }
                        launchActivity(ServerTransferStoppedActivity.class);
                        finish();
                    }
                })
                .setNegativeButton(R.string.server_stop_cancel, null)
                .show();
    }

    @Override
    protected final Object getScreenTag() {
        return "MCT_TransferProgressSource";
    }
}
