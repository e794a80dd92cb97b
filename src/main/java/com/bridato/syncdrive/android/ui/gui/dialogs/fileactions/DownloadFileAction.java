/*
 * Turns the arguments into a list of items, registers them with the shared download item holder,
 * marks them pending and queues one runnable under actionId. That runnable walks the items in
 * order and, for each, builds a query, checks the connection, folder and free space, then fetches
 * the content while a watchdog thread counts idle seconds. Progress reaches the progress handler
 * and listener through a Status subclass, and each success writes its local path back into the
 * arguments. cancel() may come from the caller or from the watchdog thread, so the state it shares
 * with the download loop is volatile.
 */
package com.bridato.syncdrive.android.ui.gui.dialogs.fileactions;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.bridato.syncdrive.android.model.ModelException;
import com.bridato.syncdrive.android.model.configuration.ApiConfigManager;
import com.bridato.syncdrive.android.model.datalayer.api.dv.user.RemoteFileManager;
import com.bridato.syncdrive.android.model.datalayer.api.dv.user.repo.FileContentInfo;
import com.bridato.syncdrive.android.model.datalayer.api.dv.user.req.dto.query.FileDetailQueryParameters;
import com.bridato.syncdrive.android.model.gui.description.dto.query.ItemQueryDto;
import com.bridato.syncdrive.android.model.gui.description.local.LocalDescriptionHelper;
import com.bridato.syncdrive.android.model.gui.dialogs.fileactions.FileAction;
import com.bridato.syncdrive.android.model.gui.dialogs.fileactions.FileActionListener;
import com.bridato.syncdrive.android.model.gui.dialogs.fileactions.handlers.ProgressHandler;
import com.bridato.syncdrive.android.model.manager.dto.FileCacheInfo;
import com.bridato.syncdrive.android.model.permission.PermissionManager;
import com.bridato.syncdrive.android.model.transport.DownloadDescriptionItemHolder;
import com.bridato.syncdrive.android.model.transport.DownloadQueue;
import com.bridato.syncdrive.android.model.transport.FileTask$Callback;
import com.bridato.syncdrive.android.model.util.Converter;
import com.bridato.syncdrive.android.model.util.ToastFactory;
import com.bridato.syncdrive.android.model.util.TypeRecognizationUtils;
import com.bridato.syncdrive.android.model.workers.FileDownloadController;
import com.bridato.syncdrive.android.ui.gui.activities.TransferStatusActivityUtils;
import com.bridato.syncdrive.android.ui.gui.dialogs.NetworkSwitchingDialogs;
import com.bridato.syncdrive.android.ui.gui.dialogs.fileactions.handlers.NotificationHandlerFactory;
import com.minonia.android.instrumentation.InstrumentationManager;
import com.minonia.cloudsdk.impl.pdstorage.media.dv.user.repo.Path;
import com.minonia.cloudsdk.utils.DescriptionContainer;
import com.minonia.cloudsdk.utils.DescriptionItem;
import com.minonia.cloudsdk.utils.ThumbnailCacheManagerProvider;
import com.minonia.storage.DataStorage;
import com.minonia.storage.file.Status;
import com.minonia.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Downloads vault files (one item, or the batch of a "description_container" argument) into the
 * download folder through the DownloadQueue: the action is one task of the queue, its progress and
 * end go to its progress handler (the download notification) and to the listener, which gets the
 * local path of each file. A download that makes no progress for downloadTimeout milliseconds is
 * cancelled.
 *
 * Arguments: "path" (vault path or URL of the file), "item_type", "name", "size", "content_token",
 * "mime_type", "share_uid", "server", "restore" (the batch restores the backup) and
 * "description_container".
 */
public class DownloadFileAction implements FileAction {

    /**
     * Used as the log tag and as the prefix of the watchdog thread's name.
     */
    private static final String TAG = "DownloadFileAction";

    protected final Log log;
    protected final Converter converter;
    protected final TypeRecognizationUtils typeRecognizationUtils;
    protected final DownloadDescriptionItemHolder itemHolder;
    protected final ApiConfigManager apiConfigManager;
    protected final DownloadQueue downloadQueue;
    protected final DataStorage storage;
    protected final FileDownloadController downloadController;
    protected final ThumbnailCacheManagerProvider thumbnailCacheManagerProvider;
    protected final LocalDescriptionHelper localDescriptionHelper;
    protected final NetworkSwitchingDialogs networkSwitchingDialogs;
    protected final ToastFactory toastFactory;
    protected final NotificationHandlerFactory notificationHandlerFactory;
    protected final TransferStatusActivityUtils transferStatusUtils;
    private final Context context;
    /**
     * In milliseconds. A value of zero or less turns the watchdog's timeout off, because the check
     * in startWatchdog needs it to be positive.
     */
    private final long downloadTimeout;
    protected final InstrumentationManager instrumentationManager;
    protected final PermissionManager permissionManager;

    /**
     * Set once at construction from the queue's next task id, cast to int. cancel() removes the
     * queue entry under this same key, even if it runs before execute.
     */
    private final int actionId;
    /**
     * Starts as an empty Bundle, so getArguments and getBundle never return null before execute
     * replaces it.
     */
    private Bundle arguments = new Bundle();
    private FileActionListener listener;
    /**
     * Volatile because the watchdog thread calls cancel() while the queue's worker reads this flag
     * between items and after getContent.
     */
    private volatile boolean cancelled;
    /**
     * True only while getContent and the copy run, so cancel() asks the remote file manager to
     * stop only during a transfer.
     */
    private volatile boolean downloading;
    private ProgressHandler progressHandler;
    /**
     * The "size" argument, or 0 when it is absent. createQueryDto falls back to it when an item
     * has no positive size.
     */
    private long requestedSize;

    public DownloadFileAction(Log log, Converter converter, TypeRecognizationUtils typeRecognizationUtils,
            DownloadDescriptionItemHolder downloadDescriptionItemHolder, ApiConfigManager apiConfigManager,
            DownloadQueue downloadQueue, DataStorage storage, FileDownloadController downloadController,
            ThumbnailCacheManagerProvider thumbnailCacheManagerProvider, LocalDescriptionHelper localDescriptionHelper,
            NetworkSwitchingDialogs networkSwitchingDialogs, ToastFactory toastFactory,
            NotificationHandlerFactory notificationHandlerFactory, TransferStatusActivityUtils transferStatusActivityUtils,
            Context context, long downloadTimeout, InstrumentationManager instrumentationManager,
            PermissionManager permissionManager) {
        this.log = log;
        this.converter = converter;
        this.typeRecognizationUtils = typeRecognizationUtils;
        this.itemHolder = downloadDescriptionItemHolder;
        this.apiConfigManager = apiConfigManager;
        this.downloadQueue = downloadQueue;
        this.storage = storage;
        this.downloadController = downloadController;
        this.thumbnailCacheManagerProvider = thumbnailCacheManagerProvider;
        this.localDescriptionHelper = localDescriptionHelper;
        this.networkSwitchingDialogs = networkSwitchingDialogs;
        this.toastFactory = toastFactory;
        this.notificationHandlerFactory = notificationHandlerFactory;
        this.transferStatusUtils = transferStatusActivityUtils;
        this.context = context;
        this.downloadTimeout = downloadTimeout;
        this.instrumentationManager = instrumentationManager;
        this.permissionManager = permissionManager;
        // Fixing the id here lets cancel() target the right queue entry even if the caller keeps
        // the action before executing it.
        this.actionId = (int) downloadQueue.nextTaskId();
    }

    /**
     * The kind of action: 1 for a download the user asked for.
     */
    public int getActionType() {
        // getTransferType returns this, so a subclass that overrides getActionType changes both
        // values.
        return 1;
    }

    @Override
    public int getActionId() {
        return actionId;
    }

    @Override
    public int getTransferType() {
        return getActionType();
    }

    @Override
    public Bundle getArguments() {
        return arguments;
    }

    /**
     * The arguments, where the handlers also leave what they learn about the file ("localPath",
     * "size").
     */
    public Bundle getBundle() {
        return arguments;
    }

    public Context getContext() {
        return context;
    }

    @Override
    public boolean execute(Bundle args, FileActionListener listener) {
        // A null args becomes an empty Bundle, so every read below gets the Bundle defaults (null,
        // 0, false) instead of failing.
        this.arguments = args != null ? args : new Bundle();
        this.listener = listener;
        this.requestedSize = arguments.getLong("size");
        final List<DescriptionItem> items = getItems();
        // With no usable container list and no "path", nothing is queued, the listener is never
        // called, and false is returned.
        if (items.isEmpty()) {
            return false;
        }
        boolean restore = arguments.getBoolean("restore");
        // A running batch with the same restore flag gets these items appended. Otherwise setItems
        // starts the holder over with these items and this flag.
        if (itemHolder.isActive() && itemHolder.isRestore() == restore) {
            itemHolder.addItems(items);
        } else {
            itemHolder.setItems(items, restore);
        }
        // Created before the runnable is queued, because download uses progressHandler and may
        // start as soon as add returns.
        progressHandler = notificationHandlerFactory.create(this);
        for (DescriptionItem item : items) {
            onDownloadPending(item);
        }
        // The runnable captures this final list, so the batch it downloads is the one built here,
        // whatever later happens to the arguments.
        downloadQueue.add(actionId, new Runnable() {
            @Override
            public void run() {
                download(items);
            }
        });
        return true;
    }

    /**
     * Stops the action: a waiting download leaves the queue, a running one is cancelled.
     */
    public void cancel() {
        // The flag is set first, so a loop between items stops, and the queue entry is removed so
        // a download that has not started never runs.
        cancelled = true;
        downloadQueue.remove(actionId);
        if (downloading) {
            downloadQueue.getRemoteFileManager().cancelUpload();
        }
    }

    /**
     * The items to download: the batch of the arguments, or one item made from them.
     */
    @SuppressWarnings("unchecked")
    private List<DescriptionItem> getItems() {
        // A non-empty container list wins over "path" and is copied into a new list. A null or
        // empty list falls through to the single-item path.
        Object container = arguments.getSerializable("description_container");
        if (container instanceof DescriptionContainer) {
            List<DescriptionItem> list = ((DescriptionContainer<DescriptionItem>) container).getResultList();
            if (list != null && !list.isEmpty()) {
                return new ArrayList<DescriptionItem>(list);
            }
        }
        String path = arguments.getString("path");
        if (TextUtils.isEmpty(path)) {
            return Collections.emptyList();
        }
        DescriptionItem item = new DescriptionItem();
        item.setIdPathFile(path);
        // If the "name" key is present but null, the item gets a null name, and downloadItem later
        // falls back to the last part of the path.
        item.setFileName(arguments.containsKey("name") ? arguments.getString("name") : Path.retrieveFileNameFromPath(path));
        item.setSize(arguments.getLong("size"));
        item.setShareUid(arguments.getString("share_uid"));
        item.setServer(arguments.getString("server"));
        List<DescriptionItem> list = new ArrayList<DescriptionItem>();
        list.add(item);
        return list;
    }

    /**
     * What to ask the vault for to get the item: by default the item's own path, name, size and
     * content token, with the item type of the arguments (or one told by the file name).
     */
    protected ItemQueryDto createQueryDto(DescriptionItem descItem) {
        ItemQueryDto queryDto = new ItemQueryDto();
        // An explicit "item_type" wins. Otherwise the type is recognized from the item's file name
        // and the "mime_type" argument.
        String type = arguments.getString("item_type");
        if (TextUtils.isEmpty(type)) {
            type = typeRecognizationUtils.getTypeOfItem(descItem.getFileName(), arguments.getString("mime_type"));
        }
        queryDto.setTypeOfItem(type);
        queryDto.setOnlyPreview(false);
        queryDto.setMimeType(arguments.getString("mime_type"));
        queryDto.setFileName(descItem.getFileName());
        // For example, an item of size 0 with a "size" argument of 2048 is queried with size 2048.
        queryDto.setSize(descItem.getSize() > 0 ? descItem.getSize() : requestedSize);
        // Each value set on the item wins, and the shared arguments fill in what a batch item
        // lacks.
        queryDto.setContentToken(!TextUtils.isEmpty(descItem.getContentToken()) ? descItem.getContentToken()
                : arguments.getString("content_token"));
        queryDto.setPath(new Path(descItem.getIdPathFile()));
        queryDto.setShareUid(descItem.getShareUid() != null ? descItem.getShareUid() : arguments.getString("share_uid"));
        queryDto.setServer(descItem.getServer() != null ? descItem.getServer() : arguments.getString("server"));
        return queryDto;
    }

    /**
     * The item is queued for download.
     */
    protected void onDownloadPending(DescriptionItem descriptionItem) {
        if (descriptionItem != null) {
            descriptionItem.setPending();
        }
    }

    protected void onDownloadSuccess(DescriptionItem descriptionItem) {
        if (descriptionItem != null) {
            descriptionItem.setDownloaded();
        }
    }

    protected void onDownloadFailed(DescriptionItem descriptionItem) {
        if (descriptionItem != null) {
            descriptionItem.setFailed();
        }
    }

    /**
     * Runs on the queue's worker: the items one after the other.
     */
    void download(List<DescriptionItem> items) {
        // Becomes false as soon as any item returns an error code, including a cancellation.
        boolean allDone = true;
        for (DescriptionItem item : items) {
            // Checked before each item, so after a cancel the remaining items are skipped and
            // never reach onDownloadFailed.
            if (cancelled) {
                break;
            }
            String error = downloadItem(item);
            if (error != null) {
                allDone = false;
                onDownloadFailed(item);
                // A cancellation is not shown as an error. It sets the flag so the loop stops and
                // the cancel branch below runs.
                if ("err_cancel_queue".equals(error)) {
                    cancelled = true;
                } else {
                    progressHandler.onError(error);
                }
            }
        }
        // Every item of this batch leaves the holder, including items that were already
        // downloaded.
        if (cancelled) {
            for (DescriptionItem item : items) {
                itemHolder.removeItem(item);
            }
            progressHandler.onCancel();
            if (listener != null) {
                listener.shouldCancel(this);
            }
        }
        // For example, a batch where one item failed, while other items stay in the holder, leaves
        // it active. A full success, a cancel or an empty holder deactivates it.
        if (itemHolder.getItems().isEmpty() || allDone || cancelled) {
            itemHolder.setActive(false);
        }
    }

    /**
     * Downloads one item; returns null when done, else the error code.
     */
    private String downloadItem(DescriptionItem item) {
        ItemQueryDto queryDto = createQueryDto(item);
        // Falls back to the last part of the vault path when the query has no file name.
        String name = !TextUtils.isEmpty(queryDto.getFileName()) ? queryDto.getFileName()
                : Path.retrieveFileNameFromPath(queryDto.getPath().getPath());
        // Only a null answer stops the download here, reported as "err_conn".
        Boolean allowed = downloadController.checkFileSize(0);
        if (allowed == null) {
            return "err_conn";
        }
        // Downloads for offline use go to the cache path, all others to the download path.
        File folder = new File(queryDto.isDownloadForOffline() ? apiConfigManager.getCachePath()
                : apiConfigManager.getDownloadPath());
        // A folder that is missing and cannot be created is reported as "err_card_not_inserted".
        if (!folder.isDirectory() && !folder.mkdirs()) {
            return "err_card_not_inserted";
        }
        // The space check runs only when both the size and the usable space are known. For
        // example, 50 MB needed with 10 MB usable gives "err_no_space_on_device", while a reported
        // usable space of 0 skips the check.
        if (queryDto.getSize() > 0 && folder.getUsableSpace() > 0 && folder.getUsableSpace() < queryDto.getSize()) {
            return "err_no_space_on_device";
        }
        File target = new File(folder, name);
        progressHandler.onStart(name);
        FileDetailQueryParameters params = new FileDetailQueryParameters();
        List<com.minonia.cloudsdk.impl.pdstorage.media.dv.user.repo.Path> branches =
                new ArrayList<com.minonia.cloudsdk.impl.pdstorage.media.dv.user.repo.Path>();
        branches.add(queryDto.getPath());
        params.setListOfBranches(branches);
        params.setTypeOfItem(queryDto.getTypeOfItem());
        params.setOnlyPreview(queryDto.isOnlyPreview());
        params.setContentToken(queryDto.getContentToken());
        params.setShareUid(queryDto.getShareUid());
        params.setServer(queryDto.getServer());
        params.setOutFile(target);
        FileCacheInfo cacheInfo = new FileCacheInfo();
        cacheInfo.setName(name);
        cacheInfo.setFileName(name);
        cacheInfo.setLength(queryDto.getSize());
        final long size = queryDto.getSize();
        Status status = new Status() {
            // Starts at the expected size and is replaced only by a positive total reported during
            // the transfer.
            private long total = size;

            @Override
            public void setTotalBytes(long totalBytes) {
                super.setTotalBytes(totalBytes);
                if (totalBytes > 0) {
                    total = totalBytes;
                }
            }

            @Override
            public void setBytesTransferred(long bytesTransferred) {
                super.setBytesTransferred(bytesTransferred);
                // Resetting the counter on every progress report makes the watchdog measure
                // seconds since the last progress, not since the start.
                downloadController.setIdleCounter(0);
                if (total > 0) {
                    // The product is computed in long so large byte counts do not overflow. For
                    // example, 512 of 2048 bytes gives 25, and any overshoot is capped at 100.
                    progressHandler.onProgress((int) Math.min(100L, (100L * bytesTransferred) / total));
                }
                if (listener != null) {
                    listener.onFileActionProgress(DownloadFileAction.this, bytesTransferred, total);
                }
            }
        };
        FileTask$Callback<Path> callback = new FileTask$Callback<Path>() {
            @Override
            public void onProgress(Status progress) {
                downloadController.setIdleCounter(0);
            }

            @Override
            public void onError(ModelException error) {
                // Errors here are only logged, with the "name" argument. A failure ends the
                // download through the exception handled below.
                log.w(TAG, "download of ", target(), " reports ", error.getCode());
            }
        };
        // The watchdog starts before the transfer, and the finally block interrupts it on every
        // exit path.
        Thread watchdog = startWatchdog();
        downloading = true;
        try {
            FileContentInfo content = downloadQueue.getRemoteFileManager().getContent(params, cacheInfo, size, callback, status);
            // If a cancel arrives while getContent runs, the stream is closed without copying and
            // the item counts as cancelled.
            if (cancelled) {
                if (content != null && content.getInputStream() != null) {
                    content.getInputStream().close();
                }
                return "err_cancel_queue";
            }
            if (content != null && content.getInputStream() != null) {
                // When there is no stream, success depends only on whether target exists
                // afterwards.
                copy(content.getInputStream(), target);
            }
        } catch (Exception e) {
            // getContent passes its ModelException on unchecked
            if (cancelled) {
                return "err_cancel_queue";
            }
            if (e instanceof ModelException) {
                return ((ModelException) e).getCode();
            }
            if (e.getCause() instanceof ModelException) {
                return ((ModelException) e.getCause()).getCode();
            }
            log.e(TAG, "download of ", name, " failed: ", e);
            return "err_io";
        } finally {
            // Cleared before the watchdog is interrupted, so a late cancel() does not try to stop
            // a transfer that has already ended.
            downloading = false;
            watchdog.interrupt();
        }
        if (!target.exists()) {
            return "err_filenotfound";
        }
        item.setLocalFilePath(target.getAbsolutePath());
        // In a batch each success overwrites these keys, so the bundle holds the last downloaded
        // file.
        arguments.putString("localPath", target.getAbsolutePath());
        arguments.putLong("size", target.length());
        onDownloadSuccess(item);
        // Progress is forced to 100 before the completion notice, then the listener gets the
        // absolute local path.
        progressHandler.onProgress(100);
        progressHandler.onDownloadComplete(new Path(target.getAbsolutePath()));
        if (listener != null) {
            listener.onFileActionResult(this, target.getAbsolutePath());
        }
        return null;
    }

    private String target() {
        return arguments.getString("name");
    }

    /**
     * Cancels the action when the download makes no progress for downloadTimeout milliseconds.
     */
    private Thread startWatchdog() {
        // Resetting here keeps an idle count left from the previous item from cutting this one
        // short.
        downloadController.setIdleCounter(0);
        Thread watchdog = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    while (true) {
                        Thread.sleep(1000L);
                        // For example, with downloadTimeout 30000 the action is cancelled after 30
                        // one-second ticks with no progress report in between.
                        if (downloadTimeout > 0 && downloadController.incrementIdleCounter() * 1000L >= downloadTimeout) {
                            log.w(TAG, "download stalled, cancelled");
                            // Runs on the watchdog thread. Because downloading is still true, the
                            // transfer is asked to stop, and downloadItem then returns
                            // "err_cancel_queue".
                            cancel();
                            return;
                        }
                    }
                } catch (InterruptedException e) {
                    // the download ended
                }
            }
        }, TAG + "-watchdog");
        // A daemon thread does not keep the process alive if the interrupt never arrives.
        watchdog.setDaemon(true);
        watchdog.start();
        return watchdog;
    }

    private static void copy(InputStream in, File target) throws IOException {
        // A CloudSDK download lands in target itself and the stream reads it: write beside it.
        File part = new File(target.getPath() + ".part");
        OutputStream out = new FileOutputStream(part);
        try {
            byte[] buffer = new byte[8192];
            int read;
            // Copies in 8192-byte chunks until read returns -1 at the end of the stream.
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        } finally {
            // Both streams are closed even when reading or writing throws.
            out.close();
            in.close();
        }
        // Only a fully written copy replaces target. A failed rename throws IOException, which
        // downloadItem reports as "err_io" unless the action was cancelled.
        if (!part.renameTo(target)) {
            throw new IOException("cannot write " + target);
        }
    }
}
