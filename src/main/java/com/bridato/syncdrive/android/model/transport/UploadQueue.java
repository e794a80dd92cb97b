package com.bridato.syncdrive.android.model.transport;

import com.bridato.syncdrive.android.model.ModelException;
import com.bridato.syncdrive.android.model.configuration.ApiConfigManager;
import com.bridato.syncdrive.android.model.datalayer.api.dv.user.RemoteFileManager;
import com.bridato.syncdrive.android.model.datalayer.api.dv.user.impl.RemoteFileManagerImpl$UploadStatus;
import com.bridato.syncdrive.android.model.datalayer.api.dv.user.repo.FileNode;
import com.bridato.syncdrive.android.model.datalayer.api.dv.user.req.FileRequestItem;
import com.bridato.syncdrive.android.model.datalayer.api.dv.user.req.ItemRepositoryQuery;
import com.bridato.syncdrive.android.model.datalayer.gui.callback.AbstractUploadCallback;
import com.bridato.syncdrive.android.model.datalayer.gui.callback.GuiCallback;
import com.bridato.syncdrive.android.model.datalayer.gui.callback.TransportCallback;
import com.bridato.syncdrive.android.model.datalayer.gui.callback.TransportCallback$ChunkRef;
import com.bridato.syncdrive.android.model.util.WifiStatusProvider;
import com.minonia.cloudsdk.utils.DescriptionItem;
import com.minonia.cloudsdk.utils.transport.Pauseable$PauseReason;
import com.minonia.cloudsdk.utils.transport.UploadQueueState;
import com.minonia.storage.file.Status;
import com.minonia.util.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Provider;
import javax.inject.Singleton;

/**
 * The app's queue of files to upload to the vault. A worker thread uploads the items one after
 * the other through the RemoteFileManager, into the repository of the configuration. Transfer
 * flags are pause reasons (Pauseable$PauseReason bits, for example 0x400 after a 5xx reply):
 * while any is set, the running upload is paused and no new one starts; clearing the last one
 * resumes.
 *
 * A session groups the uploads of one request: start() (the backup) or startSession() (an upload
 * the user asked for) opens it, and it ends when the queue has worked off its items or is
 * cancelled. The session's callbacks (setCallbacks) are told its progress, the uploaded files,
 * errors and the end; the queue is also the RemoteFileManager's TransportCallback, which is how
 * the bytes sent reach it. Status flags are questions put to the user (8: an interrupted upload
 * waits for the user's answer); while one is set the queue waits as well.
 */
@Singleton
public class UploadQueue extends PauseableTransport implements TransportCallback {

    private static final String TAG = "UploadQueue";

    /**
     * Upload status of a queue whose items wait for start() before they are sent.
     */
    static final int STATUS_POSTPONED = 2;

    /**
     * Status flag: the user is asked how an interrupted upload should go on.
     */
    static final int STATUS_FLAG_WAITING_FOR_USER = 8;

    /**
     * Session flags of an upload the user started by hand.
     */
    static final int FLAGS_MANUAL = 2;

    private final Log log;
    private final ApiConfigManager apiConfigManager;
    private final Provider<RemoteFileManager> remoteFileManagerProvider;
    private final UploadQueueState uploadQueueState;

    private final LinkedList<DescriptionItem> items = new LinkedList<DescriptionItem>();
    private int transferFlags = 0;
    private boolean running = false;
    private volatile boolean uploading = false;
    private volatile RemoteFileManagerImpl$UploadStatus currentStatus;

    // session
    private volatile boolean started = false;
    private volatile boolean backup = false;
    private volatile boolean notifyUser = true;
    private volatile boolean saveState = false;
    private volatile boolean cancelled = false;
    private volatile boolean cancelledQuietly = false;
    private int uploadStatus = -1;
    private int statusFlags = 0;
    private volatile AbstractUploadCallback uploadCallback;
    private volatile PauseableTransport$Callback transportCallback;
    private volatile GuiCallback<Boolean> guiCallback;

    // progress of the session
    private volatile DescriptionItem currentItem;
    private DescriptionItem lastItem;
    private int itemTotal = 0;
    private int currentIndex = 0;
    private long totalBytes = 0;
    private long uploadedBytes = 0;
    private volatile long currentItemBytes = 0;
    private volatile long currentItemSize = 0;
    private int skippedItems = 0;
    private int failedItems = 0;
    private final List<String> uploadedIds = new ArrayList<String>();
    private final List<FileNode> uploadedNodes = new ArrayList<FileNode>();

    /**
     * Tells whether the upload may go over the network there is (Wi-Fi only setting).
     */
    @Inject
    WifiStatusProvider wifiStatusProvider;

    @Inject
    public UploadQueue(Log log, ApiConfigManager apiConfigManager, Provider<RemoteFileManager> remoteFileManagerProvider,
            UploadQueueState uploadQueueState) {
        this.log = log;
        this.apiConfigManager = apiConfigManager;
        this.remoteFileManagerProvider = remoteFileManagerProvider;
        this.uploadQueueState = uploadQueueState;
    }

    /**
     * True when the app's own pause reasons (battery, calls, roaming, server back-off) apply to
     * the queue.
     */
    public final boolean isEnabled() {
        return uploadQueueState.isSyncDriveSpecificPauseReasonsEnabled();
    }

    public final synchronized int getTransferFlags() {
        return transferFlags;
    }

    /**
     * Adds a pause reason; the running upload is paused at once.
     */
    public final void setTransferFlag(int flag) {
        boolean pause;
        int flags;
        synchronized (this) {
            pause = transferFlags == 0 && flag != 0;
            transferFlags |= flag;
            flags = transferFlags;
        }
        if (pause && uploading) {
            remoteFileManagerProvider.get().pauseOperations();
        }
        if (pause) {
            notifyProgressUpdate(flags);
        }
    }

    /**
     * Removes a pause reason; when none is left, the paused upload and the queue go on.
     */
    public final void clearTransferFlag(int flag) {
        boolean resume;
        synchronized (this) {
            int before = transferFlags;
            transferFlags &= ~flag;
            resume = before != 0 && transferFlags == 0;
            if (resume) {
                notifyAll();
            }
        }
        if (resume && uploading) {
            remoteFileManagerProvider.get().resumeOperations();
        }
        if (resume) {
            notifyProgressUpdate(0);
        }
    }

    /**
     * True while a pause reason holds the queue.
     */
    public final boolean isPaused() {
        return getTransferFlags() != 0;
    }

    /**
     * Pauses (SD card removed, ...) or resumes the queue for the user.
     */
    public final void setPaused(boolean paused) {
        if (paused) {
            setTransferFlag(Pauseable$PauseReason.USER);
        } else {
            clearTransferFlag(Pauseable$PauseReason.USER);
        }
    }

    /**
     * Queues a local file (its local path is uploaded) and starts the worker when it is idle,
     * unless the queue waits for start().
     */
    public final synchronized void addItem(DescriptionItem item) {
        items.add(item);
        itemTotal++;
        totalBytes += sizeOf(item);
        if (uploadStatus != STATUS_POSTPONED) {
            startWorker();
        }
    }

    /**
     * Puts an item whose upload was interrupted back at the front of the queue.
     */
    public final synchronized void resumeItem(DescriptionItem item) {
        items.addFirst(item);
        itemTotal++;
        totalBytes += sizeOf(item);
        if (uploadStatus != STATUS_POSTPONED) {
            startWorker();
        }
    }

    private void startWorker() {
        if (!running) {
            running = true;
            new Thread(new Runnable() {

                @Override
                public void run() {
                    work();
                }
            }, TAG).start();
        }
    }

    /**
     * Opens a backup session (flags 2 for a backup the user asked for, -1 for the automatic one)
     * and sends what is queued, after delayMillis.
     */
    public final void start(int flags, final int delayMillis) {
        synchronized (this) {
            started = true;
            backup = flags != FLAGS_MANUAL;
            cancelled = false;
            cancelledQuietly = false;
            if (uploadStatus == STATUS_POSTPONED) {
                uploadStatus = -1;
            }
        }
        if (delayMillis <= 0) {
            synchronized (this) {
                if (!items.isEmpty()) {
                    startWorker();
                }
            }
            return;
        }
        new Thread(new Runnable() {

            @Override
            public void run() {
                try {
                    Thread.sleep(delayMillis);
                } catch (InterruptedException e) {
                    return;
                }
                synchronized (UploadQueue.this) {
                    if (!items.isEmpty() && !cancelled) {
                        startWorker();
                    }
                }
            }
        }, TAG + "-start").start();
    }

    /**
     * Opens a session for an upload the user asked for, unless a backup session is open; it
     * notifies the user when notifyUser.
     */
    public final synchronized void startSession(String owner, boolean notifyUser) {
        if (!started) {
            started = true;
            backup = false;
        }
        this.notifyUser = notifyUser;
        cancelled = false;
        cancelledQuietly = false;
        log.d(TAG, "session of ", owner, " backup=", backup);
    }

    /**
     * True once a session was opened and until it ended.
     */
    public final boolean isStarted() {
        return started;
    }

    /**
     * Clears the counts of the last session, unless one is running.
     */
    public final synchronized void reset() {
        if (running) {
            return;
        }
        itemTotal = 0;
        currentIndex = 0;
        totalBytes = 0;
        uploadedBytes = 0;
        currentItemBytes = 0;
        currentItemSize = 0;
        skippedItems = 0;
        failedItems = 0;
        statusFlags = 0;
        uploadedIds.clear();
        uploadedNodes.clear();
    }

    /**
     * Sets the upload status (2: the items wait for start(), -1: they go at once) and the status
     * flags.
     */
    public final synchronized void setUploadStatus(int status, int statusFlags) {
        this.uploadStatus = status;
        this.statusFlags = statusFlags;
        if (statusFlags == 0) {
            notifyAll();
        }
    }

    public final void setCallbacks(AbstractUploadCallback uploadCallback, PauseableTransport$Callback transportCallback,
            GuiCallback<Boolean> guiCallback) {
        this.uploadCallback = uploadCallback;
        this.transportCallback = transportCallback;
        this.guiCallback = guiCallback;
    }

    public final void setNotifyUser(boolean notifyUser) {
        this.notifyUser = notifyUser;
    }

    public final boolean isNotifyUser() {
        return notifyUser;
    }

    /**
     * With saveState the queue remembers the item being sent, so an interrupted session can be
     * taken up again (getLastItem).
     */
    public final void setSaveState(boolean saveState) {
        this.saveState = saveState;
    }

    /**
     * The item whose upload the last session did not finish, or null.
     *
     * @throws IllegalStateException when the queue keeps no state
     */
    public final synchronized DescriptionItem getLastItem() {
        if (!saveState) {
            throw new IllegalStateException("the upload queue keeps no state");
        }
        DescriptionItem item = lastItem;
        lastItem = null;
        return item;
    }

    public final void setCancelled(boolean cancelled) {
        this.cancelled = cancelled;
        if (!cancelled) {
            cancelledQuietly = false;
        }
    }

    public final synchronized int getStatusFlags() {
        return statusFlags;
    }

    public final synchronized void addStatusFlag(int flag) {
        statusFlags |= flag;
    }

    public final synchronized void clearStatusFlag(int flag) {
        statusFlags &= ~flag;
        notifyAll();
    }

    /**
     * The queue's state as the screens show it: its pause reasons, 0 while it runs freely.
     */
    public final synchronized int getQueueState() {
        return transferFlags;
    }

    /**
     * True while the worker has items to upload.
     */
    public final synchronized boolean isRunning() {
        return running;
    }

    /**
     * True while a file is being sent.
     */
    public final boolean isUploading() {
        return uploading;
    }

    /**
     * True for an upload the user asked for, false for the backup.
     */
    public final boolean isUserUpload() {
        return !backup;
    }

    public final boolean isBackup() {
        return backup;
    }

    public final DescriptionItem getCurrentItem() {
        return currentItem;
    }

    /**
     * Items of the session: queued, being sent or already sent (0 when none could be queued).
     */
    public final synchronized int getItemCount() {
        return itemTotal;
    }

    public final synchronized boolean hasSkippedItems() {
        return skippedItems > 0;
    }

    public final synchronized boolean hasFailedItems() {
        return failedItems > 0;
    }

    /**
     * True when the end of the session is to be shown to the user.
     */
    public final boolean shouldNotifyCompletion() {
        return notifyUser && !cancelled;
    }

    /**
     * True when the session was cancelled without telling the user (its state kept for later).
     */
    public final boolean isCancelledQuietly() {
        return cancelledQuietly;
    }

    /**
     * Ids of the files uploaded in the session.
     */
    public final synchronized List<String> getUploadedIds() {
        return new ArrayList<String>(uploadedIds);
    }

    /**
     * Bytes sent in the session, the current item included.
     */
    public final synchronized long getUploadedBytes() {
        return uploadedBytes + currentItemBytes;
    }

    public final synchronized long getTotalBytes() {
        return totalBytes;
    }

    /**
     * 1-based index of the item being sent among the items of the session.
     */
    public final synchronized int getCurrentIndex() {
        return currentIndex;
    }

    public final synchronized int getItemTotal() {
        return itemTotal;
    }

    /**
     * Percentage of the session's bytes sent.
     */
    public final synchronized int getOverallProgress() {
        if (totalBytes <= 0) {
            return itemTotal > 0 ? (100 * (currentIndex - (uploading ? 1 : 0))) / itemTotal : 0;
        }
        return (int) Math.min(100L, (100L * (uploadedBytes + currentItemBytes)) / totalBytes);
    }

    /**
     * Stops the queue: the upload in progress is cancelled and, with cleanState, the items still
     * waiting and the pause reasons are dropped as well; without it the items stay queued and the
     * cancel is a quiet one.
     */
    public final void cancel(boolean cleanState) {
        synchronized (this) {
            cancelled = true;
            cancelledQuietly = !cleanState;
            if (cleanState) {
                items.clear();
                transferFlags = 0;
                statusFlags = 0;
            }
            notifyAll();
        }
        if (uploading) {
            remoteFileManagerProvider.get().cancelUpload();
            RemoteFileManagerImpl$UploadStatus status = currentStatus;
            if (status != null) {
                status.setCancelled(true);
            }
            // a paused transfer waits for a resume: it wakes up to end as cancelled
            remoteFileManagerProvider.get().resumeOperations();
        } else {
            boolean idle;
            synchronized (this) {
                idle = !running && started;
            }
            if (idle) {
                endSession(true);
            }
        }
    }

    public final void cancel() {
        cancel(true);
    }

    /**
     * Progress of the file being sent, from the RemoteFileManager.
     */
    @Override
    public final void updateProgress(Status status) {
        RemoteFileManagerImpl$UploadStatus current = currentStatus;
        if (current == null || status != current) {
            return;
        }
        long sent = current.getBytesTransferred();
        long before;
        long overall;
        long total;
        int index;
        int count;
        synchronized (this) {
            before = currentItemBytes;
            currentItemBytes = sent;
            if (current.getTotalBytes() > 0 && current.getTotalBytes() != currentItemSize) {
                totalBytes += current.getTotalBytes() - currentItemSize;
                currentItemSize = current.getTotalBytes();
            }
            overall = uploadedBytes + sent;
            total = totalBytes;
            index = currentIndex;
            count = itemTotal;
        }
        AbstractUploadCallback callback = uploadCallback;
        if (callback != null) {
            if (sent > before) {
                callback.onChunkUploaded(new TransportCallback$ChunkRef(before, sent - before));
            }
            callback.onProgress(overall, total, sent, currentItemSize, index, count);
        }
    }

    @Override
    public final void onUploadFailed() {
        log.w(TAG, "upload of ", currentItem == null ? null : currentItem.getLocalFilePath(), " failed");
    }

    private void notifyProgressUpdate(int flags) {
        PauseableTransport$Callback callback = transportCallback;
        if (callback != null) {
            callback.onProgressUpdate(flags, flags == 0);
        }
    }

    private void work() {
        while (true) {
            DescriptionItem item;
            synchronized (this) {
                while ((transferFlags != 0 || (statusFlags & STATUS_FLAG_WAITING_FOR_USER) != 0)
                        && !items.isEmpty() && !cancelled) {
                    try {
                        wait();
                    } catch (InterruptedException e) {
                        running = false;
                        return;
                    }
                }
                item = cancelled ? null : items.poll();
                if (item == null) {
                    running = false;
                    break;
                }
                uploading = true;
                currentItem = item;
                currentIndex++;
                currentItemBytes = 0;
                currentItemSize = sizeOf(item);
                if (saveState) {
                    lastItem = item;
                }
            }
            boolean goOn;
            try {
                goOn = upload(item);
            } finally {
                synchronized (this) {
                    uploading = false;
                    uploadedBytes += currentItemBytes;
                    currentItemBytes = 0;
                    currentItem = null;
                }
            }
            if (!goOn) {
                synchronized (this) {
                    if (!cancelledQuietly) {
                        items.clear();
                    }
                }
            }
        }
        endSession(cancelled);
    }

    /**
     * Tells the callbacks how the session ended and closes it.
     */
    private void endSession(boolean wasCancelled) {
        AbstractUploadCallback callback = uploadCallback;
        List<FileNode> nodes;
        synchronized (this) {
            if (!started) {
                return;
            }
            nodes = new ArrayList<FileNode>(uploadedNodes);
            started = false;
            if (uploadStatus == STATUS_POSTPONED) {
                uploadStatus = -1;
            }
        }
        if (callback == null) {
            return;
        }
        if (wasCancelled) {
            if (cancelledQuietly) {
                callback.onStopped(!isEmpty());
            }
            callback.onCancelled();
        } else {
            callback.onSuccess(nodes);
            callback.onBatchFinished();
        }
    }

    private synchronized boolean isEmpty() {
        return items.isEmpty();
    }

    /**
     * Sends one item; false when the session cannot go on (no room left, sign-in lost, ...).
     */
    private boolean upload(DescriptionItem item) {
        WifiStatusProvider wifi = wifiStatusProvider;
        PauseableTransport$Callback transport = transportCallback;
        if (wifi != null && transport != null && wifi.isWifiOnly() && !wifi.isWifiConnected() && wifi.isConnected()
                && !transport.shouldSwitchToMobile()) {
            // the item waits at the front of the queue until Wi-Fi is back or the user agrees
            synchronized (this) {
                items.addFirst(item);
                currentIndex--;
            }
            setTransferFlag(Pauseable$PauseReason.CONNECTION_NOT_ALLOWED);
            return true;
        }
        String localPath = item.getLocalFilePath();
        if (localPath == null || localPath.length() == 0) {
            localPath = item.getTranscodedPath();
        }
        if (localPath == null || !new File(localPath).exists()) {
            synchronized (this) {
                skippedItems++;
            }
            log.w(TAG, "skipped ", localPath, ": no such file");
            return true;
        }
        RemoteFileManager remoteFileManager = remoteFileManagerProvider.get();
        try {
            Boolean fits = remoteFileManager.checkQuota(new File(localPath).length(), false);
            if (Boolean.FALSE.equals(fits)) {
                log.w(TAG, "no room left in the vault for ", localPath);
                synchronized (this) {
                    started = false;
                }
                GuiCallback<Boolean> callback = guiCallback;
                if (callback != null) {
                    callback.onSuccess(Boolean.FALSE);
                }
                return false;
            }
        } catch (ModelException e) {
            log.w(TAG, "quota unknown: ", e.getCode());
        }
        RemoteFileManagerImpl$UploadStatus status = new RemoteFileManagerImpl$UploadStatus();
        currentStatus = status;
        ItemRepositoryQuery repositoryQuery = new ItemRepositoryQuery();
        repositoryQuery.setRepositoryName(apiConfigManager.getRepositoryName());
        FileRequestItem requestFile = new FileRequestItem(localPath, null);
        try {
            List<FileNode> nodes = remoteFileManager.uploadWithResumeRequest(repositoryQuery, requestFile, status, null, null);
            if (nodes != null) {
                item.setUploaded();
                synchronized (this) {
                    for (FileNode node : nodes) {
                        uploadedNodes.add(node);
                        if (node.getId() != null) {
                            uploadedIds.add(node.getId());
                        }
                    }
                    if (saveState && lastItem == item) {
                        lastItem = null;
                    }
                }
            } else if (status.isCancelled() || cancelled) {
                return false;
            } else {
                item.setFailed();
                synchronized (this) {
                    failedItems++;
                }
                AbstractUploadCallback callback = uploadCallback;
                if (callback != null) {
                    callback.onItemInterrupted(backup, item);
                }
            }
            return true;
        } catch (ModelException e) {
            log.e(TAG, "upload of ", localPath, " failed: ", e.getCode());
            if ("err_cancel_queue".equals(e.getCode()) || cancelled) {
                return false;
            }
            item.setFailed();
            synchronized (this) {
                failedItems++;
            }
            if (isFatal(e.getCode())) {
                AbstractUploadCallback callback = uploadCallback;
                if (callback != null) {
                    callback.onError(e);
                }
                GuiCallback<Boolean> gui = guiCallback;
                if (gui != null) {
                    gui.onError(e);
                }
                synchronized (this) {
                    started = false;
                }
                return false;
            }
            return true;
        } finally {
            currentStatus = null;
        }
    }

    /**
     * Errors after which no further item can be sent.
     */
    private static boolean isFatal(String code) {
        return "err_cannot_login".equals(code) || "err_auth".equals(code)
                || "err_file_could_not_be_uploaded_need_to_log_in".equals(code)
                || "err_no_tmp_space_on_device".equals(code) || "err_card_not_inserted".equals(code)
                || "err_sdcard_unmounted".equals(code);
    }

    private static long sizeOf(DescriptionItem item) {
        String path = item.getLocalFilePath();
        if (path == null || path.length() == 0) {
            path = item.getTranscodedPath();
        }
        if (path != null && path.length() > 0) {
            File file = new File(path);
            if (file.exists()) {
                return file.length();
            }
        }
        return Math.max(0L, item.getSize());
    }
}
