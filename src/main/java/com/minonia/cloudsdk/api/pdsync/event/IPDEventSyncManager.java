package com.minonia.cloudsdk.api.pdsync.event;

import com.minonia.cloudsdk.api.pdsync.IPDContainer;
import com.minonia.cloudsdk.api.pdsync.IPDContainerDisplayAttributes;
import com.minonia.cloudsdk.api.pdsync.IPDSyncManager;
import com.minonia.cloudsdk.api.pdsync.IPDSyncPreferences;
import com.minonia.cloudsdk.api.pdsync.PDSyncParameter;

import java.util.List;

/**
 * Sync manager for calendar events. getAccounts lists IPDCalendarAccount containers, each holding
 * its calendars.
 */
public interface IPDEventSyncManager
        extends IPDSyncManager<IPDEventKey, IPDEventItem<IPDEventKey>, IPDSyncPreferences, PDSyncParameter> {

    /**
     * A calendar account of the device.
     */
    public interface IPDCalendarAccount extends IPDContainer {

        public List<IPDCalendar> getCalendars();
    }

    /**
     * A calendar of a calendar account.
     */
    public interface IPDCalendar extends IPDContainer {
    }

    /**
     * How a calendar or calendar account is shown.
     */
    public interface IPDCalendarDisplayAttributes extends IPDContainerDisplayAttributes {
    }
}
