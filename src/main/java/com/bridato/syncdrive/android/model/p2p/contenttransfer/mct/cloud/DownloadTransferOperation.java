/*
 * Downloads a CloudFile through the app's DownloadQueue as a TransferOperation.
 * createDescriptionItem converts the file, and startTransfer packs the item into a Bundle and
 * starts the sync task for a fresh queue task id with the inherited file action listener.
 * createFile turns the resulting local path into an SDK File carrying its on-disk size. cancel
 * releases the waiting transfer through the inherited waiting, done and lock state.
 */
package com.bridato.syncdrive.android.model.p2p.contenttransfer.mct.cloud;

import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;

import com.bridato.syncdrive.android.model.ModelException;
import com.bridato.syncdrive.android.model.application.SyncListener;
import com.bridato.syncdrive.android.model.configuration.ApiConfigManager;
import com.bridato.syncdrive.android.model.gui.description.RemoteDescriptionFactory;
import com.bridato.syncdrive.android.model.gui.dialogs.fileactions.FileActionListener;
import com.bridato.syncdrive.android.model.transport.DownloadQueue;
import com.minonia.cloudsdk.utils.DescriptionContainer;
import com.minonia.cloudsdk.utils.DescriptionItem;
import com.minonia.mct.sdk.transfer.File;
import com.minonia.util.Log;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Provider;

public class DownloadTransferOperation extends TransferOperation {

    private final Provider<DownloadQueue> downloadQueueProvider;

    private final ApiConfigManager apiConfigManager;

    public DownloadTransferOperation(final Log log, final SyncListener syncListener,
            final RemoteDescriptionFactory remoteDescriptionFactory, final CloudAuthHelper authHelper,
            ApiConfigManager apiConfigManager, final Provider<DownloadQueue> downloadQueueProvider,
            final Handler handler) {
        super(log, syncListener, remoteDescriptionFactory, authHelper, handler);
        this.apiConfigManager = apiConfigManager;
        this.downloadQueueProvider = downloadQueueProvider;
    }

    @Override
    protected final File createFile(Object value) {
        // Only a non-empty String becomes a File; any other value, including null, yields null.
        File file = null;
        if (value instanceof String) {
            String filePath = (String) value;
            if (!TextUtils.isEmpty(filePath)) {
                file = new File(filePath);
                try {
                    // java.io.File.length returns 0 for a missing file, and any exception is
                    // swallowed, leaving the size unset.
                    file.setSize(new java.io.File(file.getPath()).length());
                } catch (Exception e) {
                    // ignore
                }
            }
        }
        return file;
    }

    /**
     * Cancellation via DownloadQueue
     */
    @Override
    public final void cancel() {
        final DownloadQueue downloadQueue = downloadQueueProvider.get();
        // When no transfer is waiting, cancel returns without touching the queue or the lock.
        if (!waiting) {
            return;
        }
        if (downloadQueue.isRunning()) {
            downloadQueue.cancelAll();
        }
        // Setting done and notifying under the inherited lock releases the thread waiting for this
        // transfer.
        synchronized (lock) {
            done = true;
            lock.notifyAll();
        }
    }

    @Override
    protected final DescriptionItem createDescriptionItem(File file) {
        DescriptionItem descriptionItem = null;
        try {
            // The cast requires a CloudFile; a ModelException from the factory yields a null item.
            descriptionItem = RemoteDescriptionFactory.createDescriptionItem((CloudFile) file);
        } catch (ModelException e) {
        }
        return descriptionItem;
    }

    @Override
    protected final void startTransfer(DescriptionItem descriptionItem) {
        final FileActionListener fileActionListener = this.fileActionListener;

        final DownloadQueue downloadQueue = downloadQueueProvider.get();
        // A fresh task id from the queue selects the sync task that is started at the end.
        final long taskId = downloadQueue.nextTaskId();

        final Bundle bundle = new Bundle();
        // A download URL, when present, is preferred over the item's id path.
        if (descriptionItem.getDownloadUrl() != null) {
            bundle.putString("path", descriptionItem.getDownloadUrl());
        }
        else {
            bundle.putString("path", descriptionItem.getIdPathFile());
        }
        String itemType = descriptionItem.getFileType();
        if (itemType != null && itemType.contains("SONG")) {
            bundle.putString("mime_type", descriptionItem.getContentType().getType());
        }

        // Which types carry a content token depends on the extended-token setting. A "SONG" or
        // "DOCUMENT" item gets one only when the setting is enabled, while "MOVIE" and "PICTURE"
        // items get one either way. Matching uses contains, so any type string that includes these
        // words counts.
        if (apiConfigManager.isExtendedContentTokenEnabled()) {
            if (itemType != null && (itemType.contains("MOVIE") || itemType.contains("PICTURE")
                    || itemType.contains("SONG")|| itemType.contains("DOCUMENT"))) {
                bundle.putString("content_token", descriptionItem.getContentToken());
            }
        } else {
            if (itemType != null && (itemType.contains("MOVIE") || itemType.contains("PICTURE"))) {
                bundle.putString("content_token", descriptionItem.getContentToken());
            }
        }
        // The item type may be null here, in which case the type-based keys above were skipped.
        bundle.putString("item_type", itemType);
        bundle.putLong("size", descriptionItem.getContentType().getSize());
        bundle.putString("title", descriptionItem.getFileName());
        bundle.putString("name", descriptionItem.getFileName());
        List<DescriptionItem> lD = new ArrayList<DescriptionItem>();
        lD.add(descriptionItem);
        DescriptionContainer container = new DescriptionContainer();
        container.setResultList(lD);
        bundle.putSerializable("description_container",container);
        // Described as a one-item batch, so the overall size equals the item's own size.
        bundle.putBoolean("is_first", true);
        bundle.putLong("overall_size", descriptionItem.getContentType().getSize());
        bundle.putInt("batch_item_count", 1);
        bundle.putBoolean("checkSpace", true);
        bundle.putBoolean("wifiOnly", false);
        bundle.putString("download_dir", descriptionItem.getParentFolderPath());

        // The sync listener's task for the new id receives the bundle and the listener captured at
        // the top.
        syncListener.getTask(taskId).start(bundle, fileActionListener);
    }
}
