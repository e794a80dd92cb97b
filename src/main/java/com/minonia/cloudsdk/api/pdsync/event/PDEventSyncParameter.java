package com.minonia.cloudsdk.api.pdsync.event;

import com.minonia.cloudsdk.api.pdsync.PDSyncParameter;

/**
 * Parameters of a calendar synchronisation: on top of the general ones, the id of the calendar
 * account backed up and the id of the calendar restored into.
 */
public class PDEventSyncParameter extends PDSyncParameter {

    private final String mAccount;
    private final String mCalendar;

    public PDEventSyncParameter(boolean fromAlarm, boolean manualConfirmed, boolean forceNewSync,
                                String account, String calendar) {
        super(fromAlarm, manualConfirmed, forceNewSync);
        mAccount = account;
        mCalendar = calendar;
    }

    /**
     * Id (a decimal number) of the calendar account to back up.
     */
    public String getAccount() {
        return mAccount;
    }

    /**
     * Id (a decimal number) of the calendar to restore into.
     */
    public String getCalendar() {
        return mCalendar;
    }
}
