package com.minonia.syncdrive.android.nab.api;

/**
 * What the contacts sync tells about itself: when the last sync succeeded, how many contacts it
 * brought to the device, and how many local changes wait to be sent.
 */
public class NabSyncInformations {

    private final long lastSyncSuccessTime;

    private final int lastSyncNewContacts;

    private final int pendingCount;

    /**
     * @param lastSyncSuccessTime the end of the last successful sync in milliseconds, 0 when none
     */
    public NabSyncInformations(long lastSyncSuccessTime, int lastSyncNewContacts, int pendingCount) {
        this.lastSyncSuccessTime = lastSyncSuccessTime;
        this.lastSyncNewContacts = lastSyncNewContacts;
        this.pendingCount = pendingCount;
    }

    public long getLastSyncSuccessTime() {
        return lastSyncSuccessTime;
    }

    public int getLastSyncNewContacts() {
        return lastSyncNewContacts;
    }

    public int getPendingCount() {
        return pendingCount;
    }
}
