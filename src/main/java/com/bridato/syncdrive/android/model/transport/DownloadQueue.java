package com.bridato.syncdrive.android.model.transport;

import com.bridato.syncdrive.android.model.datalayer.api.dv.user.RemoteFileManager;
import com.minonia.util.Log;

import java.util.LinkedHashMap;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Provider;
import javax.inject.Singleton;

/**
 * The app's queue of downloads: each download (a task registered under its action id) runs on
 * the queue's worker thread, one after the other. Transfer flags are pause reasons
 * (Pauseable$PauseReason bits): while any is set the running download is paused and no new one
 * starts; clearing the last one resumes. A task waiting in the queue can be removed by its id.
 */
@Singleton
public class DownloadQueue extends PauseableTransport {

    private static final String TAG = "DownloadQueue";

    private final Log log;
    private final Provider<RemoteFileManager> remoteFileManagerProvider;
    private final DownloadDescriptionItemHolder itemHolder;

    private final Map<Long, Runnable> tasks = new LinkedHashMap<Long, Runnable>();
    private long nextId = 1;
    private int transferFlags = 0;
    private boolean running = false;
    private volatile boolean downloading = false;
    private volatile long currentTaskId = -1;

    @Inject
    public DownloadQueue(Log log, Provider<RemoteFileManager> remoteFileManagerProvider,
            DownloadDescriptionItemHolder itemHolder) {
        this.log = log;
        this.remoteFileManagerProvider = remoteFileManagerProvider;
        this.itemHolder = itemHolder;
    }

    /**
     * A task id no task has used yet.
     */
    public final synchronized long nextTaskId() {
        return nextId++;
    }

    /**
     * Queues the download under taskId and starts the worker when it is idle.
     */
    public final synchronized void add(long taskId, Runnable download) {
        tasks.put(Long.valueOf(taskId), download);
        if (taskId >= nextId) {
            nextId = taskId + 1;
        }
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
     * Drops the task if it has not started yet; true when it was dropped.
     */
    public final synchronized boolean remove(long taskId) {
        return tasks.remove(Long.valueOf(taskId)) != null;
    }

    public final synchronized int getTransferFlags() {
        return transferFlags;
    }

    /**
     * Adds a pause reason; the running download is paused at once.
     */
    public final void setTransferFlag(int flag) {
        boolean pause;
        synchronized (this) {
            pause = transferFlags == 0 && flag != 0;
            transferFlags |= flag;
        }
        if (pause && downloading) {
            remoteFileManagerProvider.get().pauseOperations();
        }
    }

    /**
     * Removes a pause reason; when none is left, the paused download and the queue go on.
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
        if (resume && downloading) {
            remoteFileManagerProvider.get().resumeOperations();
        }
    }

    public final boolean isPaused() {
        return getTransferFlags() != 0;
    }

    /**
     * The queue's state as the screens show it: its pause reasons, 0 while it runs freely.
     */
    public final synchronized int getQueueState() {
        return transferFlags;
    }

    /**
     * True while the worker has downloads to run.
     */
    public final synchronized boolean isRunning() {
        return running;
    }

    /**
     * True while downloads are queued or running.
     */
    public final synchronized boolean isStarted() {
        return running || !tasks.isEmpty();
    }

    /**
     * True while a download (not a restore) runs.
     */
    public final boolean isDownloadRunning() {
        return isRunning() && !itemHolder.isRestoreRunning();
    }

    /**
     * Drops the downloads waiting in the queue and cancels the one running.
     */
    public final void cancel() {
        synchronized (this) {
            tasks.clear();
            notifyAll();
        }
        if (downloading) {
            remoteFileManagerProvider.get().cancelUpload();
        }
    }

    /**
     * The file manager the downloads of the queue go through; cancelling its running transfer
     * stops the download in progress.
     */
    public final RemoteFileManager getRemoteFileManager() {
        return remoteFileManagerProvider.get();
    }

    private void work() {
        while (true) {
            Runnable task;
            synchronized (this) {
                while (transferFlags != 0 && !tasks.isEmpty()) {
                    try {
                        wait();
                    } catch (InterruptedException e) {
                        running = false;
                        return;
                    }
                }
                if (tasks.isEmpty()) {
                    running = false;
                    return;
                }
                Map.Entry<Long, Runnable> next = tasks.entrySet().iterator().next();
                tasks.remove(next.getKey());
                currentTaskId = next.getKey().longValue();
                task = next.getValue();
                downloading = true;
            }
            try {
                task.run();
            } catch (RuntimeException e) {
                log.e(TAG, "download ", currentTaskId, " failed: ", e);
            } finally {
                downloading = false;
                currentTaskId = -1;
            }
        }
    }
}
