package com.bridato.syncdrive.android.model.util.sync;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * In-memory state of the backup shared by the sync classes: whether a cancel was asked for,
 * whether the pre-sync check (SyncUtilsTask) is running and whether the user stopped the
 * transfers. A sync that is cancelled or stopped counts as interrupted.
 */
@Singleton
public class SyncState {

    private volatile boolean cancelRequested;

    private volatile boolean checking;

    private volatile boolean stopped;

    @Inject
    public SyncState() {
    }

    public boolean isCancelRequested() {
        return cancelRequested;
    }

    public void setCancelRequested(boolean cancelRequested) {
        this.cancelRequested = cancelRequested;
    }

    /**
     * True while the pre-sync check runs.
     */
    public boolean isSyncing() {
        return checking;
    }

    public void setChecking(boolean checking) {
        this.checking = checking;
    }

    public boolean isStopped() {
        return stopped;
    }

    public void setStopped(boolean stopped) {
        this.stopped = stopped;
    }

    /**
     * True when the running scan or upload must give up: a cancel was asked for or the user
     * stopped the transfers.
     */
    public boolean isInterrupted() {
        return cancelRequested || stopped;
    }
}
