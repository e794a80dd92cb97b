/*
 * Calendar account container that adds a calendar list to the shared fields of BPIMContainerImpl.
 * The list starts empty. setCalendars replaces it wholesale by storing the caller's list
 * reference.
 */
package com.vallevel.transfer.client.event;

import com.vallevel.transfer.ICalendar;
import com.vallevel.transfer.ICalendarAccount;
import com.vallevel.transfer.ICalendarDisplayAttributes;
import com.vallevel.transfer.impl.BPIMContainerImpl;

import java.util.ArrayList;
import java.util.List;

public class CalendarAccountImpl extends BPIMContainerImpl implements ICalendarAccount
{

	protected List<ICalendar> calendars;

	public CalendarAccountImpl(String id, String name, String type, boolean visible, ICalendarDisplayAttributes displayAttributes)
	{
		super(id, name, type, visible, displayAttributes);
		this.calendars = new ArrayList<ICalendar>();
	}

	public final void setCalendars(List<ICalendar> iCalendars)
	{
		this.calendars = iCalendars;
	}

	@Override
	public final List<ICalendar> getCalendars()
	{
		return this.calendars;
	}

	/**
	 * Equality uses only the class, name and type, with null handled on both sides. Id,
	 * visibility, item count and calendars are ignored, so two accounts with the same name and
	 * type compare equal.
	 */
	@Override
	public boolean equals(Object obj)
	{
		if (this != obj)
		{
			if (obj == null)
				return false;
			if (getClass() != obj.getClass())
				return false;
			CalendarAccountImpl other = (CalendarAccountImpl) obj;
			if (name == null)
			{
				if (other.name != null)
					return false;
			}
			else if (!name.equals(other.name))
				return false;
			if (type == null)
			{
				if (other.type != null)
					return false;
			}
			else if (!type.equals(other.type))
				return false;
		}
		return true;
	}

}
