/*
 * Carries transfer progress as a transferred count and a total, both of which can change after
 * construction; the no-argument constructor starts both at zero.
 */
package com.minonia.cloudsdk.api.pdstorage;

import java.util.Map;

/**
 * Progress information
 * 
 *
 */
public class StorageProgressInfo {

    private long mTransferred;
    private long mTotal;
    /**
     * No constructor or method in this class assigns this map, so getAdditionalInfo returns null
     * and callers must check for that.
     */
    private Map<String, Object> mAdditionalInfo;
    
    public StorageProgressInfo()
    {
        this (0,0);
    }
    
    public StorageProgressInfo(final long transferred, final long total)
    {
        this.mTransferred = transferred;
        this.mTotal = total;
    }

    public long getTotal() {
        return mTotal;
    }

    public void setTotal(long total) {
        mTotal = total;
    }

    public long getTransferred() {
        return mTransferred;
    }

    public void setBytesTransferred(long bytesTransferred) {
        mTransferred = bytesTransferred;
    }

    @Override
    public String toString() {
        return String.format("transferred=%d total=%d", mTransferred, mTotal);
    }

    public Map<String, Object> getAdditionalInfo() {
       return mAdditionalInfo;
    }
}
