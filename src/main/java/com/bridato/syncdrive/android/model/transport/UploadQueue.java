package com.bridato.syncdrive.android.model.transport;

import com.bridato.syncdrive.android.model.ModelException;
import com.bridato.syncdrive.android.model.configuration.ApiConfigManager;
import com.bridato.syncdrive.android.model.datalayer.api.dv.user.RemoteFileManager;
import com.bridato.syncdrive.android.model.datalayer.api.dv.user.impl.RemoteFileManagerImpl$UploadStatus;
import com.bridato.syncdrive.android.model.datalayer.api.dv.user.req.FileRequestItem;
import com.bridato.syncdrive.android.model.datalayer.api.dv.user.req.ItemRepositoryQuery;
import com.minonia.cloudsdk.utils.DescriptionItem;
import com.minonia.cloudsdk.utils.transport.UploadQueueState;
import com.minonia.util.Log;

import java.util.LinkedList;

import javax.inject.Inject;
import javax.inject.Provider;
import javax.inject.Singleton;

/**
 * The app's queue of files to upload to the vault. A worker thread uploads the items one after
 * the other through the RemoteFileManager, into the repository of the configuration. Transfer
 * flags are pause reasons (for example 0x400 after a 5xx reply): while any is set, the running
 * upload is paused and no new one starts; clearing the last one resumes.
 */
@Singleton
public class UploadQueue {

    private static final String TAG = "UploadQueue";

    private final Log log;
    private final ApiConfigManager apiConfigManager;
    private final Provider<RemoteFileManager> remoteFileManagerProvider;
    private final UploadQueueState uploadQueueState;

    private final LinkedList<DescriptionItem> items = new LinkedList<DescriptionItem>();
    private int transferFlags = 0;
    private boolean running = false;
    private volatile boolean uploading = false;
    private volatile RemoteFileManagerImpl$UploadStatus currentStatus;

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
        synchronized (this) {
            pause = transferFlags == 0 && flag != 0;
            transferFlags |= flag;
        }
        if (pause && uploading) {
            remoteFileManagerProvider.get().pauseOperations2();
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
    }

    /**
     * Queues a local file (its local path is uploaded) and starts the worker when it is idle.
     */
    public final synchronized void addItem(DescriptionItem item) {
        items.add(item);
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
     * Stops the queue: the upload in progress is cancelled and, with cleanState, the items still
     * waiting and the pause reasons are dropped as well.
     */
    public final void cancel(boolean cleanState) {
        synchronized (this) {
            if (cleanState) {
                items.clear();
                transferFlags = 0;
            }
            notifyAll();
        }
        if (uploading) {
            remoteFileManagerProvider.get().cancelUpload();
            RemoteFileManagerImpl$UploadStatus status = currentStatus;
            if (status != null) {
                status.setCancelled(true);
            }
        }
    }

    public final void cancel() {
        cancel(true);
    }

    private void work() {
        while (true) {
            DescriptionItem item;
            synchronized (this) {
                while (transferFlags != 0 && !items.isEmpty()) {
                    try {
                        wait();
                    } catch (InterruptedException e) {
                        running = false;
                        return;
                    }
                }
                item = items.poll();
                if (item == null) {
                    running = false;
                    return;
                }
                uploading = true;
            }
            try {
                upload(item);
            } finally {
                uploading = false;
            }
        }
    }

    private void upload(DescriptionItem item) {
        RemoteFileManagerImpl$UploadStatus status = new RemoteFileManagerImpl$UploadStatus();
        currentStatus = status;
        ItemRepositoryQuery repositoryQuery = new ItemRepositoryQuery();
        repositoryQuery.setRepositoryName(apiConfigManager.getRepositoryName());
        FileRequestItem requestFile = new FileRequestItem(item.getLocalFilePath(), null);
        try {
            if (remoteFileManagerProvider.get().uploadWithResumeRequest(repositoryQuery, requestFile, status, null, null) != null) {
                item.setUploaded();
            } else {
                item.setFailed();
            }
        } catch (ModelException e) {
            log.e(TAG, "upload of ", item.getLocalFilePath(), " failed: ", e.getCode());
            item.setFailed();
        } finally {
            currentStatus = null;
        }
    }
}
