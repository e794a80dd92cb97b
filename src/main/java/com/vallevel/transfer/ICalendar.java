package com.vallevel.transfer;

/**
 * A calendar: a container of events inside a calendar account.
 */
public interface ICalendar extends IPIMContainer
{
}
