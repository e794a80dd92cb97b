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
