package com.bridato.syncdrive.android.model.util.sync;

import com.minonia.storage.preferences.PreferencesEndPoint;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * The persisted state of the backup, in the application preferences: "backup_status" (1 running,
 * 2 completed, 3 stopped before completing), "contacts_backup_status" (same values for the
 * contacts backup), the wait for Wi-Fi ("waiting_for_wifi" and the flags to resume with,
 * "waiting_for_wifi_flags"), the pause of the backup and the time of the last request.
 */
@Singleton
public class SyncPreferences {

    static final String BACKUP_STATUS = "backup_status";
    static final String CONTACTS_BACKUP_STATUS = "contacts_backup_status";
    static final String WAITING_FOR_WIFI = "waiting_for_wifi";
    static final String WAITING_FOR_WIFI_FLAGS = "waiting_for_wifi_flags";
    static final String SYNC_PAUSED = "sync_paused";
    static final String SYNC_REQUESTED_TIME = "sync_requested_time";

    static final int STATUS_RUNNING = 1;
    static final int STATUS_COMPLETED = 2;
    static final int STATUS_STOPPED = 3;

    private final PreferencesEndPoint preferences;

    @Inject
    public SyncPreferences(PreferencesEndPoint preferences) {
        this.preferences = preferences;
    }

    /**
     * True while a backup runs.
     */
    public boolean isSyncFlagSet() {
        return preferences.getInt(BACKUP_STATUS, 0) == STATUS_RUNNING;
    }

    /**
     * Marks a running backup as stopped.
     */
    public void clearSyncFlag() {
        if (isSyncFlagSet()) {
            preferences.putInt(BACKUP_STATUS, STATUS_STOPPED);
        }
    }

    public int getSyncStatus() {
        return preferences.getInt(BACKUP_STATUS, 0);
    }

    /**
     * True until the first backup has started (SyncUtils stores its time under
     * "initial_sync_key").
     */
    public boolean isFirstBackup() {
        return preferences.getLong("initial_sync_key", 0L) == 0L;
    }

    public boolean isWaitingForWifi() {
        return preferences.getBoolean(WAITING_FOR_WIFI, false);
    }

    public void setWaitingForWifi(boolean waiting) {
        preferences.putBoolean(WAITING_FOR_WIFI, waiting);
    }

    public void setWaitingForWifiFlags(int flags) {
        preferences.putInt(WAITING_FOR_WIFI_FLAGS, flags);
    }

    public void markContactsBackupStarted() {
        preferences.putInt(CONTACTS_BACKUP_STATUS, STATUS_RUNNING);
    }

    public void onSyncRequested() {
        preferences.putLong(SYNC_REQUESTED_TIME, System.currentTimeMillis());
    }

    public void onSyncStarted() {
        preferences.putInt(BACKUP_STATUS, STATUS_RUNNING);
    }

    /**
     * A backup that ends without having completed counts as stopped.
     */
    public void onSyncFinished() {
        clearSyncFlag();
    }

    public void onBackupCompleted() {
        preferences.putInt(BACKUP_STATUS, STATUS_COMPLETED);
    }

    public void pauseSync() {
        preferences.putBoolean(SYNC_PAUSED, true);
    }

    public void resumeSync() {
        preferences.putBoolean(SYNC_PAUSED, false);
    }

    public boolean isSyncPaused() {
        return preferences.getBoolean(SYNC_PAUSED, false);
    }

    /**
     * Leaves no backup marked as running or paused: a running backup or contacts backup becomes
     * stopped.
     */
    public void resetServiceState() {
        clearSyncFlag();
        if (preferences.getInt(CONTACTS_BACKUP_STATUS, 0) == STATUS_RUNNING) {
            preferences.putInt(CONTACTS_BACKUP_STATUS, STATUS_STOPPED);
        }
        resumeSync();
    }
}
