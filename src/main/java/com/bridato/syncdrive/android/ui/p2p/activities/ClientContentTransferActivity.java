/*
 * Target-phone screen where the user picks what to receive and starts the transfer, filling in the
 * hooks of AbstractSelectContentActivity. Sizes, limits and category lists come from resources and
 * mMobileContentTransfer, and refreshList shows the selected size, the estimated time and the free
 * space that would remain. Both loadSelections and startTransfer read the current selections from
 * one of two adapters, chosen by a resource flag. Each hands them to a new worker thread that
 * writes them into the data collection held by mDataCollectionWrapper. startTransfer first shows a
 * progress dialog, which the worker's UI-thread callback later dismisses.
 */
package com.bridato.syncdrive.android.ui.p2p.activities;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;

import com.bridato.syncdrive.android.model.p2p.contenttransfer.util.MobileContentTransferUtils;
import com.bridato.syncdrive.android.ui.R;
import com.bridato.syncdrive.android.ui.gui.activities.AbstractSelectContentActivity;
import com.minonia.mct.sdk.net.wifi.RoutersList;
import com.minonia.mct.ui.adapters.MctSelection;
import com.minonia.p2p.containers.Item;
import com.minonia.p2p.containers.TransferableCategory;
import com.minonia.storage.DataStorage;
import com.minonia.storage.factory.FileFactory;

import java.io.File;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;

/**
 * This is the Target Phone Transfer Page
 */
public class ClientContentTransferActivity extends AbstractSelectContentActivity {

    @Inject
    DataStorage mDataStorage;
    @Inject
    FileFactory mFileFactory;
    @Inject
    RoutersList mRoutersList;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setActionBarTitleFromResource(R.string.target_transfer_title);
        // Builds the transfer folder path under the storage path for this class's key; mkdirs also
        // creates any missing parent directories and leaves an existing folder as it is.
        File f = mFileFactory
                .createFile(mDataStorage.getStoragePath("ClientContentTransferActivity") + "/" + (getResources().getString(R.string.transfer_folder_name)));
        f.mkdirs();
    }

    @Override
    protected void onResume() {
        super.onResume();
        visitScreen("TargetPhoneTransferOptions");
    }

    @Override
    protected final void initViews() {
        super.initViews();
        transferSpinner.setEntries(getBaseContext(), R.array.timeline_labels,
                R.array.timeline_values);
        transferSpinner.setSelection(getResources().getInteger(R.integer.default_timeline_position));
    }

    @Override
    protected final int getTransferLimitMb() {
        return getResources().getInteger(R.integer.transfer_limit_mb);
    }

    @Override
    protected final boolean hasNonTransferableItems() {
        return getResources().getBoolean(R.bool.has_non_transferable_items);
    }

    @Override
    protected final String formatSize(long size) {
        return getString(R.string.formatted_size, MobileContentTransferUtils.formatSize(size));
    }

    @Override
    protected final List<TransferableCategory> getCategories(int dataType) {
        return mMobileContentTransfer.getTransferableCategories(dataType, false);
    }

    @Override
    protected final void onSelectionChanged(MctSelection category) {
    }

    @Override
    protected final boolean hasContentSupport() {
        return false;
    }

    @Override
    protected final Map<String, Item> getItems() {
        return mMobileContentTransfer.getPendingItems();
    }

    @Override
    protected final void verifyTransfer(final int numDays) {
        // No check is made here; the chosen day count is only recorded in the data collection's
        // application entry under time_line_days.
        mDataCollectionWrapper.getDataCollection().getApplication().setValue("time_line_days", numDays);
    }

    @Override
    protected final void updateTransferLimit() {
        super.updateTransferLimit();
        // The base class computes transferLimit first. A positive limit is kept only while the
        // connected Wi-Fi SSID is in mRoutersList, otherwise it drops to 0. When getConnectionInfo
        // returns null, the limit stays unchanged.
        if (transferLimit > 0L) {
            /**
             * Getting the connection SSID from WiFi manager
             */
            WifiManager wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
            WifiInfo connectionInfo = wifiManager.getConnectionInfo();
            if (null != connectionInfo) {
                String ssid = connectionInfo.getSSID();
                if (!mRoutersList.contains(ssid)) {
                    transferLimit = 0L;
                }
            }
        }
    }

    @Override
    protected final void refreshList() {
        final long totalSize = getSelectedSize();
        final ClientContentTransferActivity context = this;
        String size = MobileContentTransferUtils.formatSize(totalSize);
        context.transferTimeText.setText(formatDuration(totalSize));
        context.statusText.setText(size);
        // getSimpleName() yields the same key string that onCreate passes literally, so free space
        // is measured on the same storage path that holds the transfer folder.
        long availableStorage = mMobileContentTransferUtils
                .getAvailableBytes(new File(mDataStorage
                        .getStoragePath(ClientContentTransferActivity.class.getSimpleName())));
        // unusedSpace can go negative. The display clamps it to 0, but updateButtonState gets the
        // raw value: with 500 MB free and 800 MB selected, the text shows 0 and updateButtonState
        // receives -300 MB.
        long unusedSpace = availableStorage - totalSize;
        size = MobileContentTransferUtils.formatSize(unusedSpace > 0L ? unusedSpace : 0L);
        context.secondInfoText.setText(size);
        updateButtonState(unusedSpace, totalSize);
    }

    @Override
    public final String formatTransferSize(long size) {
        String strSize;
        strSize = MobileContentTransferUtils.formatSize(size);
        String duration = formatDuration(size);
        // When formatDuration gives null or an empty string, a fixed one-second estimate is used,
        // producing "Estimates: 1 secs. /  " followed by the formatted size.
        if ((duration != null) && (duration.length() > 0)) {
            strSize = "Estimates: " + duration + ". /  " + strSize;
        } else {
            strSize = "Estimates: 1 secs. /  " + strSize;
        }
        return strSize;
    }

    @Override
    public final void loadSelections() {
        super.loadSelections();

        MctSelection[] contentSelection;
        // The resource flag decides which adapter holds the selections; startTransfer makes the
        // same choice, so the two branches must stay alike.
        if (getResources().getBoolean(R.bool.use_new_content_adapter)) {
            contentSelection = newContentAdapter.getSelections();
        } else {
            contentSelection = contentAdapter.getPendingSelections();
        }
        // Population runs on a plain new thread so the UI thread is not blocked; no reference to
        // the thread is kept and no result is awaited.
        Thread fileProcessThread = new Thread(
                new ClientContentTransferActivity$RecordSelectedContents(this, contentSelection));
        fileProcessThread.start();
    }

    @Override
    protected final void startTransfer() {
        // This dialog stays up until OpenInProgressScreen dismisses it, after the worker has
        // recorded the selections.
        showProgressFromResource(R.string.preparing_transfer);
        MctSelection[] contentSelection;
        if (getResources().getBoolean(R.bool.use_new_content_adapter)) {
            contentSelection = newContentAdapter.getSelections();
        } else {
            contentSelection = contentAdapter.getPendingSelections();
        }
        Thread fileProcessThread = new Thread(
                new ClientContentTransferActivity$RecordSelectionAndStart(this, contentSelection));
        fileProcessThread.start();
    }
}
