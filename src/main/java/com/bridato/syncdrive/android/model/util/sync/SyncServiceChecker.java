package com.bridato.syncdrive.android.model.util.sync;

import com.bridato.syncdrive.android.model.util.sync.dv.VaultSyncManager;

import javax.inject.Inject;

/**
 * Tells SyncUtilsTask whether a backup run has something to do: the local vault database has
 * never been synced in this process, or local changes have not reached the cloud yet.
 */
public class SyncServiceChecker {

    private final VaultSyncManager vaultSyncManager;

    @Inject
    public SyncServiceChecker(VaultSyncManager vaultSyncManager) {
        this.vaultSyncManager = vaultSyncManager;
    }

    public boolean checkForUpdates() {
        return !vaultSyncManager.isLocalDataInSync();
    }
}
