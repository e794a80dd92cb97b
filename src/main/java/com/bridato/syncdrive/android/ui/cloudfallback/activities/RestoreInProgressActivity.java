/*
 * Shows cloud restore progress while bound to the transfer service. Its overridden hooks provide
 * the stop confirmation dialog, and onTransferEnd opens RestoreCompletedActivity.
 * onTransferCancelled stamps the end date, submits the data collection and opens the stopped
 * summary. The action bar title switches between the in-progress and completed restore titles
 * through setRecommendVisible.
 */
package com.bridato.syncdrive.android.ui.cloudfallback.activities;

import android.app.AlertDialog;
import android.os.Bundle;

import com.bridato.syncdrive.android.ui.R;
import com.bridato.syncdrive.android.ui.gui.activities.AbstractTargetTransferInProgressActivity;
import com.bridato.syncdrive.android.ui.gui.dialogs.factory.DialogDetails;
import com.bridato.syncdrive.android.ui.gui.dialogs.factory.DialogFactory;
import com.minonia.p2p.containers.datacollector.DataCollection;

import java.util.Date;

public class RestoreInProgressActivity extends AbstractTargetTransferInProgressActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        countText.setText(R.string.mct_cloud_restore_progress_empty_message);
        statusText.setText(R.string.mct_cloud_restore_progress_status_message);
    }

    @Override
    protected final boolean bindToTransferService() {
        return true;
    }

    @Override
    protected final boolean isRestoreMode() {
        return false;
    }

    @Override
    protected final void initViews() {
        setContentView(R.layout.mct_layout_cloud_transfer_in_progress);
        // Called with true, so the action bar starts with the in-progress restore title.
        setRecommendVisible(true);
        transferTitle = getString(R.string.mct_cloud_title);
    }

    /**
     * Does nothing when no progress data is available.
     */
    @Override
    protected final void onNoProgressData() {}

    @Override
    protected final void setRecommendVisible(boolean recommend) {
        if (recommend) {
            setActionBarTitleFromResource(R.string.mct_transfer_restore_window_title);
        } else {
            setActionBarTitle(getResources().getString(R.string.mct_transfer_completed_restore_window_title));
        }
    }

    @Override
    protected final int[] getStatusStrings() {
        return new int[] { R.string.mct_cloud_restore_progress_status_message_1,
                R.string.mct_cloud_restore_progress_status_message_2 };
    }

    @Override
    protected final void onRecommendationShown() {
        RestoreInProgressActivity$StopConfirmListener listener = new RestoreInProgressActivity$StopConfirmListener(this);
        // Stop comes first with the confirm listener and cancel second with none, the reverse of
        // the upload screen's order.
        AlertDialog dialog = DialogFactory.createDialog(new DialogDetails(this, DialogDetails.MessageType.WARNING,
                getString(R.string.mct_confirm_stop_restore_title),
                getString(R.string.mct_confirm_stop_restore_message),
                getString(R.string.mct_button_stop),
                listener, getString(R.string.rm_errmsgcancel), null));
        dialog.setOwnerActivity(this);
        dialog.show();
    }

    /**
     * Skip has no effect on this screen.
     */
    @Override
    protected final void onSkipClicked() {}

    @Override
    protected final void onTransferEnd() {
        launchActivity(RestoreCompletedActivity.class);
    }

    @Override
    protected final void onTransferCancelled() {
        DataCollection data = mDataCollectionWrapper.getDataCollection();
        // The end date is stamped before submission, so the submitted data includes the stop time.
        data.getApplication().setTransferEnd(new Date());
        submitDataCollection();
        launchActivity(RestoreStoppedSummaryActivity.class);
    }

    @Override
    protected final Object getScreenTag() {
        return "MCT_CloudRestoreProgress";
    }
}
