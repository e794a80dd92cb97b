/*
 * A mutable pair of counters that transfer callbacks pass around. The values are not checked, so
 * the transferred count may exceed the total or either may be zero, and no percentage is computed
 * here.
 */
package com.minonia.mct.sdk.transfer;

/**
 * Progress of a transfer or of a count: how much is done out of the total.
 */
public class ProgressInfo {

    private long transferredBytes;
    private long totalBytes;

    /**
     * Both counters start at 0.
     */
    public ProgressInfo() {
    }

    public ProgressInfo(long transferredBytes, long totalBytes) {
        this.transferredBytes = transferredBytes;
        this.totalBytes = totalBytes;
    }

    public final long getTransferredBytes() {
        return transferredBytes;
    }

    public final void setTransferredBytes(long transferredBytes) {
        this.transferredBytes = transferredBytes;
    }

    public final long getTotalBytes() {
        return totalBytes;
    }

    public final void setTotalBytes(long totalBytes) {
        this.totalBytes = totalBytes;
    }

    @Override
    public String toString() {
        // For example, 512 of 2048 done prints "512/2048".
        return transferredBytes + "/" + totalBytes;
    }
}
