package com.minonia.mct.sdk.transfer;

/**
 * Space used on a storage and the quota allowed there, in bytes.
 */
public class UsageInfo {

    private final long usedSpace;
    private final long allowedSpace;

    public UsageInfo() {
        this(0L, 0L);
    }

    public UsageInfo(long usedSpace, long allowedSpace) {
        this.usedSpace = usedSpace;
        this.allowedSpace = allowedSpace;
    }

    public final long getUsedSpace() {
        return usedSpace;
    }

    public final long getAllowedSpace() {
        return allowedSpace;
    }

    /**
     * @return the space left under the quota, never below 0
     */
    public final long getAvailableSpace() {
        return Math.max(0L, allowedSpace - usedSpace);
    }
}
