package com.minonia.syncdrive.android.nab;

/**
 * Told when a contacts sync has succeeded.
 */
public interface NabManager$SyncObserver {
    void onSyncSucceeded();
}
