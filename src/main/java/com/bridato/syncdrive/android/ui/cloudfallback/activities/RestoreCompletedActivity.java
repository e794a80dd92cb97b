/*
 * Shows the completed restore screen. Its done button ends the flow in one of two ways, chosen by
 * resource flags. With in-app feedback enabled, it may start auto connection on a background
 * thread, runs the feedback task and closes only this screen. Otherwise it stamps the transfer end
 * date, submits the data collection and sends the exit broadcast.
 */
package com.bridato.syncdrive.android.ui.cloudfallback.activities;

import android.os.Bundle;
import android.view.View;

import com.bridato.syncdrive.android.ui.R;
import com.bridato.syncdrive.android.ui.application.SyncDrive;
import com.bridato.syncdrive.android.ui.feedback.InAppFeedbackAsyncTask;
import com.bridato.syncdrive.android.ui.gui.activities.AbstractTransferSummaryActivity;
import com.minonia.mct.sdk.net.wifi.AutoConnectionHandler;
import com.minonia.p2p.containers.datacollector.DataCollection;

import java.util.Date;

public class RestoreCompletedActivity extends AbstractTransferSummaryActivity {

    // Lets the background runnable reach the inherited auto connection handling
    static void startAutoConnection(RestoreCompletedActivity activity, AutoConnectionHandler handler,
            boolean firstFlag, boolean secondFlag) {
        // Called from RestoreCompletedActivity$StartAutoConnectionTask on a background thread.
        activity.handleAutoConnection(handler, true, false);
    }

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setActionBarTitle(getResources().getString(R.string.mct_transfer_completed_restore_window_title));
	}

    @Override
    protected final int getLayoutResId() {
		return R.layout.mct_layout_restore_completed;
	}

    @Override
    protected void setupViews() {
        super.setupViews();
        findViewById(R.id.mct_button_done).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.mct_button_done) {
            // The end date stamp, data submission and exit broadcast below happen only when
            // feedback is off.
            if (getResources().getBoolean(R.bool.cft_in_app_feedback_show)) {
                // Auto connection starts only on the feedback path, and only when this second flag
                // is also set.
                if (getResources().getBoolean(R.bool.cft_run_auto_connect_on_complete)) {
                    new Thread(new RestoreCompletedActivity$StartAutoConnectionTask(this)).start();
                }
                final InAppFeedbackAsyncTask task = new InAppFeedbackAsyncTask(
                        mLog, getApplicationContext(), mPreferencesEndPoint,
                        1,
                        false);
                // The async task receives the transfer object, and finish() runs right after
                // without waiting for the task.
                task.execute(mMobileContentTransfer);
                finish();
            } else {
                DataCollection data = mDataCollectionWrapper.getDataCollection();
                // The end date is stamped before submitting, so the submitted data includes it.
                data.getApplication().setTransferEnd(new Date());
                submitDataCollection();
                SyncDrive.sendExitBroadcast(this);
            }
        }
    }

	@Override
	protected Object getScreenTag() {
		return "MCT_CloudRestoreCompleted";
	}

}
