/*
 * Calendar account container that also lists the calendars it holds.
 */
package com.vallevel.transfer;

import java.util.List;

public interface ICalendarAccount extends IPIMContainer
{
	public List<ICalendar> getCalendars();
}
