/*
 * Target-side in-progress screen that fills in the hooks of
 * AbstractTargetTransferInProgressActivity. It sets the layout and titles, reports true for both
 * restore mode and service binding, and routes the transfer's outcome. A finished transfer opens
 * the summary screen. A cancelled one records error 205, opens the stopped summary and submits the
 * data collection on a background thread. The screen also builds two warning dialogs: a stop
 * confirmation shown when a recommendation appears, and a skip notice that closes itself after ten
 * seconds.
 */
package com.bridato.syncdrive.android.ui.p2p.activities;

import android.app.AlertDialog;
import android.os.Handler;

import com.bridato.syncdrive.android.ui.R;
import com.bridato.syncdrive.android.ui.gui.activities.AbstractTargetTransferInProgressActivity;
import com.bridato.syncdrive.android.ui.gui.dialogs.factory.DialogDetails;
import com.bridato.syncdrive.android.ui.gui.dialogs.factory.DialogDetails.MessageType;
import com.bridato.syncdrive.android.ui.gui.dialogs.factory.DialogFactory;

public class ClientInProgressActivity extends AbstractTargetTransferInProgressActivity {

    @Override
    protected final void initViews() {
        setContentView(R.layout.client_in_progress);
        // The title starts in its with-recommendation form; setRecommendVisible switches between
        // the two action bar titles.
        setRecommendVisible(true);
        transferTitle = getString(R.string.transfer_title);
    }

    @Override
    protected final void onNoProgressData() {
    }

    @Override
    protected final void setRecommendVisible(boolean visible) {
        if (visible) {
            setActionBarTitleFromResource(R.string.in_progress_title_with_recommendation);
        } else {
            setActionBarTitleFromResource(R.string.in_progress_title);
        }
    }

    @Override
    protected final boolean bindToTransferService() {
        return true;
    }

    @Override
    protected final int[] getStatusStrings() {
        return new int[]{R.string.in_progress_status_primary, R.string.in_progress_status_secondary};
    }

    @Override
    protected final boolean isRestoreMode() {
        return true;
    }

    @Override
    protected final void onRecommendationShown() {
        // Confirming shows a toast and calls onStopRequested through StopConfirmListener; the
        // cancel button is given no listener.
        ClientInProgressActivity$StopConfirmListener okListener = new ClientInProgressActivity$StopConfirmListener(this);
        String title = getString(R.string.stop_transfer_title);
        String message = getString(R.string.stop_transfer_message);
        String okButtonText = getString(R.string.stop_transfer_confirm);
        String cancelButtonText = getString(R.string.stop_transfer_cancel);
        final DialogDetails dialogDetail = new DialogDetails(this, MessageType.WARNING, title,
                message, okButtonText, okListener, cancelButtonText, null);
        AlertDialog dialog = DialogFactory.createDialog(dialogDetail);
        dialog.setOwnerActivity(this);
        dialog.show();
    }

    @Override
    protected final void onTransferEnd() {
        launchActivity(ClientTransferSummaryActivity.class);
    }

    @Override
    protected final void onTransferCancelled() {
        mDataCollectionWrapper.getDataCollection().getErrors().addError(205);
        launchActivity(ClientTransferStoppedSummaryActivity.class);
        // The stopped summary is launched first; submitting runs on a separate thread after its
        // one-second pause, off the UI thread.
        Thread thread = new ClientInProgressActivity$SubmitDataCollectionThread(this);
        thread.start();
    }

    @Override
    protected final Object getScreenTag() {
        return "MCT_TransferProgressTarget";
    }

    @Override
    protected final void onSkipClicked() {
        DialogDetails dialogDetails = new DialogDetails(
                this,
                MessageType.WARNING,
                getString(R.string.skip_dialog_title),
                getString(R.string.skip_dialog_message),
                getString(R.string.skip_dialog_ok),
                null);
        final AlertDialog dialog = DialogFactory.createDialog(dialogDetails);
        dialog.setOwnerActivity(this);
        dialog.show();

        // Close the dialog automatically after ten seconds unless it was dismissed earlier
        Handler handler = new Handler();
        Runnable closeDialog = new ClientInProgressActivity$AutoCloseSkipDialog(this, dialog);
        // If the user closes the dialog first, this listener removes the pending close. If the
        // timer fires first, AutoCloseSkipDialog dismisses the dialog, and the listener's removal
        // has nothing left to cancel.
        dialog.setOnDismissListener(new ClientInProgressActivity$CancelAutoCloseOnDismiss(this, handler, closeDialog));
        handler.postDelayed(closeDialog, 10000L);
    }
}
