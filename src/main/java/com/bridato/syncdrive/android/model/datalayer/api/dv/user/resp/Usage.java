package com.bridato.syncdrive.android.model.datalayer.api.dv.user.resp;

/**
 * Storage usage of the user: the quota (the total storage allowed) and the bytes used.
 */
public class Usage {

    private final long quota;
    private final long used;

    public Usage(long quota, long used) {
        this.quota = quota;
        this.used = used;
    }

    /**
     * The total storage of the account, which is its quota.
     */
    public final long getTotal() {
        return quota;
    }

    public final long getQuota() {
        return quota;
    }

    public final long getUsed() {
        return used;
    }
}
