package com.bridato.syncdrive.android.model.util.sync;

/**
 * State of a backup as reported to SyncListener.onBackupStateChanged.
 */
public enum SyncUtils$BACKUP_STATE {
    CANCELLED, FINISHED, STARTED
}
