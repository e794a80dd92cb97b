/*
 * Holds one calendar account as an SDK container, together with the calendars that belong to it,
 * kept in a mutable list. Calendars are added one at a time, with null skipped, or the whole list
 * is replaced, and getCalendars hands back that same list. Equality and hashing use only the
 * inherited name and type, so two accounts with the same name and type match even when their ids,
 * visibility or calendars differ.
 */
package com.minonia.cloudsdk.impl.pdsync.Event;

import com.minonia.cloudsdk.api.pdsync.event.IPDEventSyncManager.IPDCalendar;
import com.minonia.cloudsdk.api.pdsync.event.IPDEventSyncManager.IPDCalendarAccount;
import com.minonia.cloudsdk.api.pdsync.event.IPDEventSyncManager.IPDCalendarDisplayAttributes;
import com.minonia.cloudsdk.impl.pdsync.BPDContainerImpl;

import java.util.ArrayList;
import java.util.List;

public class PDCalendarAccountImpl extends BPDContainerImpl implements IPDCalendarAccount {

    /**
     * Starts empty. addContainer appends to it, and setContainers swaps it for the caller's list,
     * which is then shared rather than copied.
     */
    protected List<IPDCalendar> mListContainer = new ArrayList<>();

    public PDCalendarAccountImpl(String id, String name, String type, boolean isVisible,
                                 IPDCalendarDisplayAttributes displayAttributes) {
        super(id, name, type, isVisible, displayAttributes);
    }

    public void addContainer(IPDCalendar a_container) {
        if (a_container != null) {
            mListContainer.add(a_container);
        }
    }

    public void setContainers(List<IPDCalendar> a_listContainer) {
        mListContainer = a_listContainer;
    }

    @Override
    public List<IPDCalendar> getCalendars() {
        return mListContainer;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // Uses the same two fields as equals, with a null field counted as 0, so equal accounts
        // hash equally. For example, a null name and a null type give 31*(31*1+0)+0 = 961.
        result = prime * result + ((mName == null) ? 0 : mName.hashCode());
        result = prime * result + ((mType == null) ? 0 : mType.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {

        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        // Requires an exact class match, so an instance of a subclass is never equal to a plain
        // PDCalendarAccountImpl.
        if (getClass() != obj.getClass()) {
            return false;
        }

        PDCalendarAccountImpl other = (PDCalendarAccountImpl) obj;
        if (mName == null) {
            if (other.mName != null) {
                return false;
            }
        } else if (!mName.equals(other.mName)) {
            return false;
        }
        if (mType == null) {
            if (other.mType != null) {
                return false;
            }
        } else if (!mType.equals(other.mType)) {
            return false;
        }
        return true;
    }
}
