package com.vallevel.transfer.client.event;

import com.vallevel.transfer.ICalendar;
import com.vallevel.transfer.ICalendarDisplayAttributes;
import com.vallevel.transfer.impl.BPIMContainerImpl;

/**
 * One calendar of the platform calendar provider; its id is the calendar row id.
 */
public class CalendarImpl extends BPIMContainerImpl implements ICalendar
{
	public CalendarImpl(String id, String name, String type, boolean visible, ICalendarDisplayAttributes displayAttributes)
	{
		super(id, name, type, visible, displayAttributes);
	}
}
