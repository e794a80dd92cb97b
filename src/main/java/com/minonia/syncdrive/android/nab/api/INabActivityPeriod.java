package com.minonia.syncdrive.android.nab.api;

/**
 * The contacts activity of one period: the last day, week or month.
 */
public interface INabActivityPeriod {

    int PERIOD_DAY = 0;
    int PERIOD_WEEK = 1;
    int PERIOD_MONTH = 2;

    /**
     * The number of contacts backed up in the period.
     */
    int getCount();
}
