/*
 * Shows upload progress from phone to cloud and sends the user onward when the upload ends. The
 * overrides supply the layout, texts, stop confirmation, progress message and end navigation in
 * setRecommendVisible. While started, the screen listens for connectivity changes. The first
 * disconnection opens a warning screen for a result. Later disconnections open nothing more for
 * the life of this instance, because warningShown is set only to true.
 */
package com.bridato.syncdrive.android.ui.cloudfallback.activities;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.bridato.syncdrive.android.model.util.listeners.ConnectivityState;
import com.bridato.syncdrive.android.model.util.listeners.ConnectivityState$Listener;
import com.bridato.syncdrive.android.ui.R;
import com.bridato.syncdrive.android.ui.gui.activities.AbstractSourceTransferInProgressActivity;
import com.bridato.syncdrive.android.ui.gui.dialogs.factory.DialogDetails;
import com.bridato.syncdrive.android.ui.gui.dialogs.factory.DialogFactory;
import com.bridato.syncdrive.android.ui.gui.dialogs.factory.WarningResultActivity;

import javax.inject.Inject;

public class ContentUploadInProgressActivity extends
        AbstractSourceTransferInProgressActivity implements ConnectivityState$Listener {

    @Inject
    ConnectivityState mConnectivityState;

    @Inject
    DialogFactory mDialogFactory;

    /**
     * Reported through isListening. It is true only between onStart and onStop.
     */
    private boolean listening;

    /**
     * Read and written only through synchronized methods, so the check and set in showWarningOnce
     * happen under one lock.
     */
    private boolean warningShown = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setActionBarTitleFromResource(R.string.mct_transfer_upload_window_title);
    }

    @Override
    protected final void initViews() {
        setContentView(R.layout.mct_layout_upload_in_progress);
    }

    @Override
    protected final boolean bindToTransferService() {
        // Returns false, whereas the restore progress screen returns true.
        return false;
    }

    @Override
    protected final boolean isRestoreMode() {
        return false;
    }

    @Override
    protected final void initData() {
        super.initData();
        // INVISIBLE hides the size text but keeps its space in the layout.
        sizeText.setVisibility(View.INVISIBLE);
        statusText.setText(R.string.mct_device_upload_progress_empty_message);
        yesButton.setText(R.string.mct_stop_upload_label);
        yesButton.setVisibility(View.VISIBLE);
        transferTitle.setText(R.string.mct_transfer_upload_phone_to_cloud);
    }

    @Override
    protected final void showStopWarning() {
        // Cancel closes the dialog without action. Only the stop button runs
        // ContentUploadInProgressActivity$StopConfirmListener.
        AlertDialog dialog = DialogFactory.createDialog(new DialogDetails(this, DialogDetails.MessageType.WARNING,
                        getString(R.string.mct_confirm_stop_upload_title),
                        getString(R.string.mct_confirm_stop_upload_message),
                        getString(R.string.rm_errmsgcancel),
                        null,
                        getString(R.string.mct_button_stop),
                        new ContentUploadInProgressActivity$StopConfirmListener(this)));
        dialog.setOwnerActivity(ContentUploadInProgressActivity.this);
        dialog.show();
    }

    @Override
    protected final void setRecommendVisible(boolean finished) {
        // A finished value of true sends the user to the upload end screen and false (stopped) to
        // the stopped summary.
        final Intent intent = new Intent(getApplicationContext(),
                finished ? ContentUploadEndActivity.class : ContentUploadStoppedSummaryActivity.class);
        // If the target screen already exists in the task, the screens above it are cleared and
        // that instance receives the intent instead of a new instance being created.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP
                | Intent.FLAG_ACTIVITY_NEW_TASK);
        if (!finished) {
            // Only the stopped summary receives this extra.
            intent.putExtra("transfer_cancelled", true);
        }
        startActivity(intent);
    }

    @Override
    protected final String getProgressMessage(String category, int sentCount, int totalCount) {
        // The format arguments are the category label (the base passes the label), then sent and
        // total counts.
        return getString(R.string.mct_transfer_upload_progress_message,
                category, sentCount, totalCount);
    }

    @Override
    protected final String getTitleText() {
        return getString(R.string.mct_device_upload_recommend_title);
    }

    @Override
    protected final Object getScreenTag() {
        return "MCT_ContentUploadInProgress";
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The flag is set before registering, so isListening already returns true when the first
        // callback can arrive.
        listening = true;
        mConnectivityState.addListener(this);
    }

    @Override
    protected void onStop() {
        listening = false;
        mConnectivityState.removeListener(this);
        super.onStop();
    }

    @Override
    public boolean isListening() {
        return listening;
    }

    @Override
    public final void onDisconnected() {
        showWarningOnce();
    }

    /**
     * Reconnecting does nothing and does not reset warningShown.
     */
    @Override
    public final void onConnected(int networkType) {
    }

    private synchronized void showWarningOnce() {
        // The check and the set happen inside one synchronized method, so two disconnection
        // callbacks cannot both open the warning.
        if (!isWarningShown()) {
            setWarningShown(true);
            final String titleText = getString(R.string.content_transfer_data_offline_warning_title);
            final String bodyText = getString(R.string.content_transfer_data_offline_warning_body);
            final Intent intent = new Intent(getApplicationContext(), WarningResultActivity.class);
            intent.putExtra("TITLE_FULL", titleText);
            intent.putExtra("BODY_FULL", bodyText);
            // The warning opens as a separate activity started for a result, not as a dialog.
            startActivityForResult(intent, 21253);
        }
    }

    private synchronized boolean isWarningShown() {
        return warningShown;
    }

    private synchronized void setWarningShown(boolean warningShown) {
        this.warningShown = warningShown;
    }
}
