package com.bridato.syncdrive.android.model.datalayer.gui.callback;

import com.minonia.cloudsdk.utils.DescriptionItem;
import com.minonia.storage.file.Status;
import com.minonia.util.Log;

/**
 * Receives the events of an upload queue session. onSuccess gets the list of uploaded FileNodes
 * once the queue has sent every item; onError gets the error that ended the session.
 */
public abstract class AbstractUploadCallback extends AbstractGuiCallback<Object> {

    protected final Log log;

    protected AbstractUploadCallback(Log log) {
        this.log = log;
    }

    /**
     * Progress of the session (bytes of all items) and of the current item, with the 1-based
     * index of the current item among all items of the session.
     */
    public abstract void onProgress(long currentSize, long totalSize, long currentItemSize, long itemSize,
            int currentItem, int totalItems);

    /**
     * The session was cancelled.
     */
    public abstract void onCancelled();

    /**
     * The queue has worked off its items (uploaded, failed or skipped).
     */
    public abstract void onBatchFinished();

    /**
     * The session was stopped before its end; startAfterReturn when it is to start again later.
     */
    public abstract void onStopped(boolean startAfterReturn);

    /**
     * The upload of an item was interrupted; backedUp tells whether it was a backup upload.
     */
    public abstract void onItemInterrupted(boolean backedUp, DescriptionItem item);

    public abstract void onChunkUploaded(TransportCallback$ChunkRef chunkRef);

    /**
     * The current item is tried again (the attempt number).
     */
    public abstract void onRetry(int attempt);

    public abstract void onStatusChanged(Status status);

    /**
     * The upload goes on over another network than the one it started on.
     */
    public abstract void onNetworkSwitched();

}
