/*
 * Mutable holder for a repository's synchronisation status and counters, filled through setters
 * and read back through getters, as in the SyncInfo given to IPDSyncInfoCallback.onEnd. Nothing is
 * computed here: each getter returns exactly what its setter stored. Unset fields keep Java
 * defaults, so counts and the time start at zero and the status and additional-info list start as
 * null.
 */
package com.minonia.cloudsdk.api.pdsync;

import java.util.Date;
import java.util.List;

public class SyncInfo
{
    /**
     * Milliseconds since the epoch, since toString wraps it in a Date; when never set it stays
     * zero and renders as the epoch origin.
     */
    private long mLastSyncSuccessTime;
    private EPDSyncResultCode mLastSyncStatus;
    private int mPendingCount;
    private int mTotalServerCount;
    private int mTotalSyncedCount;
    private int mTotalCountToRestore;
    private int mLastSyncNewItems;
    /**
     * The setter stores the list reference as given and the getter hands back that same reference,
     * so changes through either side are shared.
     */
    private List<Object> mSyncAdditionalInfos;

    public long getLastSyncSuccessTime() {
        return mLastSyncSuccessTime;
    }
    public void setLastSyncSuccessTime(long tLastSyncSuccessTime) {
        this.mLastSyncSuccessTime = tLastSyncSuccessTime;
    }

    public EPDSyncResultCode getLastSyncStatus() {
        return mLastSyncStatus;
    }

    /**
     * Number of local pending items to be pushed
     */
    public int getPendingCount() {
        return mPendingCount;
    }

    /**
     * Total number of items to be restored
     */
    public int getTotalServerCount() {
        return mTotalServerCount;
    }

    public int getTotalCountToRestore() {
        return mTotalCountToRestore;
    }

    public int getTotalSyncedCount() {
        return mTotalSyncedCount;
    }

    /**
     * Number of new pushed items
     */
    public int getLastSyncNewItems() {
        return mLastSyncNewItems;
    }

    /**
     * Additional sync information
     */
    public List<Object> getSyncAdditionalInfo(){
        return mSyncAdditionalInfos;
    }

    /**
     * Results of the last synchronisation
     */
    public void setLastSyncStatus(EPDSyncResultCode lastSyncStatus) {
        this.mLastSyncStatus = lastSyncStatus;
    }

    /**
     * Number of new local items / Changed items to be pushed
     */
    public void setPendingCount(int pendingCount) {
        this.mPendingCount = pendingCount;
    }

    public void setTotalCountToRestore(int syncCountToRestore) {
        this.mTotalCountToRestore = syncCountToRestore;
    }

    /**
     * Sets the value that getTotalServerCount returns; the separate restore count is set only
     * through setTotalCountToRestore.
     */
    public void setTotalServerCount(int totalCountToRestore) {
        this.mTotalServerCount = totalCountToRestore;
    }

    public void setTotalSyncedCount(int syncedCount) {
        this.mTotalSyncedCount = syncedCount;
    }

    public void setLastSyncNewItems(int lastSyncNewItems) {
        this.mLastSyncNewItems = lastSyncNewItems;
    }

    public void setSyncAdditionalInfo(List<Object> syncAdditionalInfo){
        this.mSyncAdditionalInfos = syncAdditionalInfo;
    }

    @Override
    public String toString() {

        StringBuilder sb = new StringBuilder();
        // The restore count and the additional-info list are not printed; a null status is
        // appended as the text "null".
        sb.append("LastSyncSuccessTime = ").append(new Date(mLastSyncSuccessTime))
        .append(" - LastSyncStatus = ").append(mLastSyncStatus)
        .append(" - PendingCount = ").append(mPendingCount)
        .append(" - TotalServerCount = ").append(mTotalServerCount)
        .append(" - TotalSyncedCount = ").append(mTotalSyncedCount)
        .append(" - LastSyncNewItems = ").append(mLastSyncNewItems);

        return sb.toString();
    }
}
