/*
 * Shows the cloud content the user can restore and checks the selection against free space on the
 * phone. onCreate opens a wait dialog and loads the inventory on a background thread.
 * ContentRestoreActivity$LoadCloudInventory stores the cloud data collection in the shared wrapper
 * and posts back to fill the list. refreshList recomputes size, duration and remaining local space
 * on each change. startTransfer stamps the start date, reopens the wait dialog and sets up the
 * restore on another thread, and its
 * ContentRestoreActivity$SelectCloudForRestore$OpenRestoreProgress opens the progress screen.
 * verifyTransfer and startTransfer both write to the collection held by mDataCollectionWrapper.
 */
package com.bridato.syncdrive.android.ui.cloudfallback.activities;

import android.app.AlertDialog;
import android.os.Bundle;
import android.view.View;

import com.bridato.syncdrive.android.model.p2p.contenttransfer.util.MobileContentTransferUtils;
import com.bridato.syncdrive.android.ui.R;
import com.bridato.syncdrive.android.ui.gui.activities.AbstractSelectContentActivity;
import com.bridato.syncdrive.android.ui.gui.dialogs.factory.DialogDetails;
import com.bridato.syncdrive.android.ui.gui.dialogs.factory.DialogFactory;
import com.minonia.mct.ui.adapters.MctSelection;
import com.minonia.p2p.containers.Item;
import com.minonia.p2p.containers.TransferableCategory;
import com.minonia.p2p.containers.datacollector.DataCollection;
import com.minonia.storage.DataStorage;

import java.io.File;
import java.util.Date;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;

public class ContentRestoreActivity extends AbstractSelectContentActivity {

    /**
     * Supplies the storage path whose free space bounds the restore size in refreshList.
     */
    @Inject
    DataStorage mDataStorage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The screen starts with the wait dialog showing. ContentRestoreActivity$LoadCloudInventory$ShowSelections dismisses it
        // once loading ends, whether or not anything loaded.
        super.onCreate(savedInstanceState);
        setActionBarTitleFromResource(R.string.mct_restore_action_title);
        showProgressFromResource(R.string.mct_wait_message);
        // Loads the cloud content off the UI thread
        Thread mContentLoader = new Thread(new ContentRestoreActivity$LoadCloudInventory(this));
        mContentLoader.start();
    }

    @Override
    protected final boolean allowsSelection() {
        return true;
    }

    @Override
    protected final void initViews() {
        super.initViews();
        totalSizeText.setText(R.string.mct_select_total_restore);
        selectedCountText.setText(R.string.mct_select_restore_size);
        firstInfoText.setVisibility(View.GONE);
        thirdInfoText.setText(R.string.mct_select_restore_to_phone);
        // Shows zero bytes until refreshList overwrites this label with the computed free space.
        secondInfoText.setText(MobileContentTransferUtils.formatSize(0 * 1024L * 1024L));
        transferButton.setText(R.string.mct_select_button_restore);
        // The spinner is filled and positioned but then hidden, so its default timeline entry
        // stays selected without being seen.
        transferSpinner.setEntries(getBaseContext(), R.array.mct_select_registered_time_entries,
                R.array.mct_select_registered_time_values);
        transferSpinner.setSelection(getResources().getInteger(R.integer.transfer_time_line));
        transferSpinner.setVisibility(View.GONE);
    }

    @Override
    protected final int getTransferLimitMb() {
        // Returns zero. The space check in refreshList on this screen uses free local storage
        // rather than a cloud limit.
        return 0;
    }

    @Override
    protected final boolean hasNonTransferableItems() {
        return getResources().getBoolean(R.bool.cft_has_non_transferable);
    }

    @Override
    protected final String formatSize(long selectedBytes) {
        // Wraps the formatted size in the restore no-space message text.
        return getString(R.string.mct_select_no_space_restore, MobileContentTransferUtils.formatSize(selectedBytes));
    }

    @Override
    protected final String formatTransferSize(long selectedBytes) {
        return MobileContentTransferUtils.formatSize(selectedBytes);
    }

    @Override
    protected final List<TransferableCategory> getCategories(int category) {
        return mMobileContentTransfer.getTransferableCategories(category, true);
    }

    @Override
    protected final Map<String,Item> getItems() {
        return mMobileContentTransfer.getPendingItems();
    }

    @Override
    protected final void verifyTransfer(int category) {
        // Stores the chosen timeline value in the application record of the shared data collection.
        DataCollection data = mDataCollectionWrapper.getDataCollection();
        data.getApplication().setValue("time_line_days", category);
    }

    @Override
    protected final void refreshList() {
        long size = getSelectedSize();
        String sizeText = MobileContentTransferUtils.formatSize(size);
        transferTimeText.setText(formatDuration(size));
        statusText.setText(sizeText);

        // Free space is measured on the directory that the storage returns for this activity's
        // key.
        File transferDir = new File(mDataStorage.getStoragePath("ContentRestoreActivity"));
        // This is negative when the selection is larger than the free space. For example, 500 MB
        // free and 600 MB selected gives -100 MB.
        long spaceLeft = mMobileContentTransferUtils.getAvailableBytes(transferDir) - size;
        // The label clamps at zero, but updateButtonState still receives the raw value, which may
        // be negative.
        String spaceText = MobileContentTransferUtils.formatSize(spaceLeft > 0L ? spaceLeft : 0L);
        secondInfoText.setText(spaceText);
        updateButtonState(spaceLeft, size);
    }

    @Override
    protected final void startTransfer() {
        // The start date is stamped before the restore thread starts. The wait dialog is dismissed
        // by ContentRestoreActivity$SelectCloudForRestore$OpenRestoreProgress.
        DataCollection data = mDataCollectionWrapper.getDataCollection();
        data.getApplication().setTransferStart(new Date());
        showProgressFromResource(R.string.mct_wait_message);
        Thread mContentRestore = new Thread(new ContentRestoreActivity$SelectCloudForRestore(this));
        mContentRestore.start();
    }

    @Override
    protected final void onSelectionChanged(MctSelection selection) {
        // The label appears in the title and twice in the message, around the transferred and
        // remaining counts.
        String title = getString(R.string.mct_warning_missing_restore_title, selection.getLabel());
        String message = getString(R.string.mct_warning_missing_restore_message, selection.getTransferred(),
                selection.getLabel(), selection.getRemaining(), selection.getLabel());
        // The close button gets no listener of its own.
        AlertDialog dialog = DialogFactory.createDialog(new DialogDetails(this, DialogDetails.MessageType.WARNING,
                title, message, getString(R.string.rm_errmsgclose), null));
        dialog.setOwnerActivity(this);
        dialog.show();
    }

    @Override
    protected final boolean hasContentSupport() {
        return true;
    }
}
