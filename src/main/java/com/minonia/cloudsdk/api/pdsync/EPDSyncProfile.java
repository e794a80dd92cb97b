package com.minonia.cloudsdk.api.pdsync;

/**
 * What a synchronisation does: a two-way SYNC, a BACKUP of the device to the cloud, or a RESTORE
 * of the cloud to the device.
 */
public enum EPDSyncProfile {
    SYNC,
    BACKUP,
    RESTORE,
}
