/*
 * Lets the user pick phone content to back up to the cloud, within the cloud's free space.
 * onCreate starts ContentUploadActivity$ReadCloudUsage on a background thread to fill usageInfo.
 * Once usage is read, onProceed rewrites the limit label and the list is built. refreshList
 * compares the selected size with that limit. startTransfer opens ContentUploadInProgressActivity
 * directly, and onServiceReady sends the data collection, tagged as a cloud link, to the transfer
 * service.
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
import com.minonia.mct.sdk.transfer.UsageInfo;
import com.minonia.mct.ui.adapters.MctSelection;
import com.minonia.p2p.containers.Item;
import com.minonia.p2p.containers.TransferableCategory;
import com.minonia.p2p.containers.datacollector.DataCollection;

import java.util.List;
import java.util.Map;

public class ContentUploadActivity extends AbstractSelectContentActivity {

    /**
     * Stays null until ContentUploadActivity$ReadCloudUsage reads it. Until then, the limit is zero.
     */
    UsageInfo usageInfo = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setActionBarTitleFromResource(R.string.mct_select_window_title);
        // Fetches the cloud usage info off the UI thread
        new Thread(new ContentUploadActivity$ReadCloudUsage(this)).start();
    }

    @Override
    protected final void initViews() {
        super.initViews();
        totalSizeText.setText(R.string.mct_select_total_saved);
        firstInfoText.setVisibility(View.GONE);
        thirdInfoText.setText(R.string.mct_select_free_up_space);
        // If the usage read has not finished yet, this shows a zero limit. The background read
        // calls onProceed again later.
        onProceed();
        transferButton.setText(R.string.mct_select_button_back_up);
        transferSpinner.setEntries(getBaseContext(), R.array.mct_select_upgrade_time_entries,
                R.array.mct_select_registered_time_values);
        transferSpinner.setSelection(getResources().getInteger(R.integer.transfer_time_upload));
    }

    /**
     * Converts the whole-megabyte limit back to bytes, so free space below a megabyte is dropped.
     * For example, 1.5 MB free shows as 1 MB.
     */
    final void onProceed() {
        secondInfoText.setText(MobileContentTransferUtils.formatSize(getTransferLimitMb() * 1024L * 1024L));
    }

    @Override
    protected final int getTransferLimitMb() {
        // Integer division truncates to whole megabytes. For example, 3,221,225,472 bytes gives
        // 3072 MB, and no usage info gives 0.
        return usageInfo == null ? 0 : (int) (usageInfo.getAvailableSpace() / 1024L / 1024L);
    }

    @Override
    protected final boolean allowsSelection() {
        return true;
    }

    @Override
    protected final boolean hasNonTransferableItems() {
        return getResources().getBoolean(R.bool.cft_has_non_transferable);
    }

    @Override
    protected final boolean needsDefaultMessagingApp(boolean androidApp) {
        // Returns false whatever androidApp is.
        return false;
    }

    @Override
    protected final void refreshList() {
        long size = getSelectedSize();
        String sizeText = MobileContentTransferUtils.formatSize(size);
        transferTimeText.setText(formatDuration(size));
        statusText.setText(sizeText);
        // Uses the truncated limit, so the target is a whole number of megabytes expressed in
        // bytes.
        long target = getTransferLimitMb() * 1024L * 1024L;
        // This is negative when the selection exceeds the limit. For example, a 100 MB limit with
        // 120 MB selected gives -20 MB, which updateButtonState receives unclamped.
        long spaceLeft = target - size;
        updateButtonState(spaceLeft, size);
    }

    @Override
    protected final String formatSize(long selectedBytes) {
        return getString(R.string.mct_select_no_space_backup, MobileContentTransferUtils.formatSize(selectedBytes));
    }

    @Override
    protected final String formatTransferSize(long spaceLeft) {
        return MobileContentTransferUtils.formatSize(spaceLeft);
    }

    /**
     * Stores nothing, unlike the restore screen, which records the chosen timeline value.
     */
    @Override
    protected final void verifyTransfer(int category) {
    }

    @Override
    protected final Map<String, Item> getItems() {
        return mMobileContentTransfer.getPendingItems();
    }

    @Override
    protected final List<TransferableCategory> getCategories(int category) {
        return mMobileContentTransfer.getTransferableCategories(category, true);
    }

    @Override
    protected final void startTransfer() {
        // Opens the progress screen with no wait dialog and no start date stamp, unlike the
        // restore screen.
        launchActivity(ContentUploadInProgressActivity.class);
    }

    @Override
    protected final void onSelectionChanged(MctSelection selection) {
        String title = getString(R.string.mct_warning_missing_upload_title, selection.getLabel());
        String message = getString(R.string.mct_warning_missing_upload_message, selection.getTransferred(),
                selection.getLabel(), selection.getRemaining(), selection.getLabel());
        AlertDialog dialog = DialogFactory.createDialog(new DialogDetails(this, DialogDetails.MessageType.WARNING,
                title, message, getString(R.string.rm_errmsgclose), null));
        dialog.setOwnerActivity(this);
        dialog.show();
    }

    @Override
    protected final boolean hasContentSupport() {
        return false;
    }

    @Override
    protected final void onServiceReady() {
        super.onServiceReady();
        // Any exception while tagging or serializing the collection is swallowed. The service then
        // gets no collected data, but the screen carries on.
        try {
            DataCollection collection = mDataCollectionWrapper.getDataCollection();
            collection.getNetworkInfo().setValue("link_type", "cloud");
            transferService.setCollectedData(collection.toJson().toString());
        } catch (Exception ex) {
            // ignored
        }
    }
}
