package com.minonia.syncdrive.android.nab.api;

/**
 * Gives the contacts backup activity of recent periods.
 */
public interface INabActivityTracker {
    /**
     * @param periodType INabActivityPeriod.PERIOD_DAY, PERIOD_WEEK or PERIOD_MONTH
     */
    INabActivityPeriod getActivityPeriod(int periodType);
}
