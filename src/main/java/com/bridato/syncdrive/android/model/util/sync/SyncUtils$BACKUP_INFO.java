package com.bridato.syncdrive.android.model.util.sync;

/**
 * Why a backup changed state, as reported to SyncListener.onBackupStateChanged. ABORT_SILENTLY
 * means no notification is shown; NONE gives no reason; the others name what stopped or held the
 * backup (no data to back up, no Wi-Fi, no network at all, low battery, roaming, no data class
 * chosen, no storage, Wi-Fi wait cancelled).
 */
public enum SyncUtils$BACKUP_INFO {
    NO_WIFI_OR_MOBILE, ABORT_SILENTLY, NONE, NO_DATA, NO_WIFI, BATTERY_LOW, NOT_ALLOWED_WHILE_ROAMING, NO_DATA_TYPES,
    NO_STORAGE, WIFI_CANCELED
}
