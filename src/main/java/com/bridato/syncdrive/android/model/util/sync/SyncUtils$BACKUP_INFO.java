package com.bridato.syncdrive.android.model.util.sync;

/**
 * Why a backup changed state, as reported to SyncListener.onBackupStateChanged. ABORT_SILENTLY
 * means no notification is shown.
 */
public enum SyncUtils$BACKUP_INFO {
    NO_WIFI_OR_MOBILE, ABORT_SILENTLY
}
