package com.minonia.syncdrive.android.nab;

import com.minonia.syncdrive.android.nab.api.INabActivityPeriod;
import com.minonia.syncdrive.android.nab.api.INabActivityTracker;

/**
 * Counts the contacts backed up in recent periods, from the history of the contacts syncs (the
 * contacts each sync sent to the server, added or replaced).
 */
public class NabActivityTracker implements INabActivityTracker {

    private static final long DAY_MILLIS = 24L * 60 * 60 * 1000;

    private final NabService service;

    NabActivityTracker(NabService service) {
        this.service = service;
    }

    @Override
    public INabActivityPeriod getActivityPeriod(int periodType) {
        int days;
        switch (periodType) {
            case INabActivityPeriod.PERIOD_DAY:
                days = 1;
                break;
            case INabActivityPeriod.PERIOD_WEEK:
                days = 7;
                break;
            default:
                days = 30;
                break;
        }
        final int count = service.countBackedUpSince(System.currentTimeMillis() - days * DAY_MILLIS);
        return new INabActivityPeriod() {
            @Override
            public int getCount() {
                return count;
            }
        };
    }
}
