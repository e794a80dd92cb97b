package com.bridato.syncdrive.android.model.datalayer.api.dv.user.impl;

import com.bridato.syncdrive.android.model.ModelException;
import com.minonia.storage.file.Status;

/**
 * Status of one upload: the bytes sent (from Status), whether it is paused or cancelled, and the
 * error that ended it.
 */
public class RemoteFileManagerImpl$UploadStatus extends Status {

    private volatile boolean paused;
    private volatile boolean cancelled;
    private volatile ModelException fatalException;
    private volatile long bytesTransferred;
    private volatile long totalBytes;

    @Override
    public void setBytesTransferred(long bytesTransferred) {
        super.setBytesTransferred(bytesTransferred);
        this.bytesTransferred = bytesTransferred;
    }

    @Override
    public void setTotalBytes(long totalBytes) {
        super.setTotalBytes(totalBytes);
        this.totalBytes = totalBytes;
    }

    /**
     * Bytes of the file sent so far.
     */
    public final long getBytesTransferred() {
        return bytesTransferred;
    }

    /**
     * Size of the file being sent, 0 until the transfer reports it.
     */
    public final long getTotalBytes() {
        return totalBytes;
    }

    public final boolean isPaused() {
        return paused;
    }

    public final void setPaused(boolean paused) {
        this.paused = paused;
    }

    public final boolean isCancelled() {
        return cancelled;
    }

    public final void setCancelled(boolean cancelled) {
        this.cancelled = cancelled;
    }

    public final void setFatalException(ModelException fatalException) {
        this.fatalException = fatalException;
    }
}
