package com.minonia.syncdrive.android.nab;

/**
 * Told when the contacts sync is running or has been restarted.
 */
public interface NabSyncManager$NabSyncListener {
    void onSyncStateChanged();
}
