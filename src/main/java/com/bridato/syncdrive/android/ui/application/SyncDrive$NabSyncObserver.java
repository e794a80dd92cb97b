package com.bridato.syncdrive.android.ui.application;

/**
 * Told by SyncDrive when a contacts (NAB) sync has finished, whether it succeeded, failed or ended
 * with an error.
 */
public interface SyncDrive$NabSyncObserver {
    void onSyncFinished();
}
