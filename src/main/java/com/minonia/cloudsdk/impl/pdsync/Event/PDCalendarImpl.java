/*
 * Represents a single calendar as an SDK container with id, name, type, visibility and display
 * attributes, and adds nothing beyond what the BPDContainerImpl constructor takes.
 */
package com.minonia.cloudsdk.impl.pdsync.Event;

import com.minonia.cloudsdk.api.pdsync.event.IPDEventSyncManager.IPDCalendar;
import com.minonia.cloudsdk.api.pdsync.event.IPDEventSyncManager.IPDCalendarDisplayAttributes;
import com.minonia.cloudsdk.impl.pdsync.BPDContainerImpl;

public class PDCalendarImpl extends BPDContainerImpl implements IPDCalendar {

	public PDCalendarImpl(String id, String name, String type, boolean isVisible, 
			IPDCalendarDisplayAttributes displayAttributes) {
		super(id, name, type, isVisible, displayAttributes);
	}

}
