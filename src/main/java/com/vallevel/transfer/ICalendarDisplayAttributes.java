package com.vallevel.transfer;

/**
 * Display attributes of a calendar or calendar account.
 */
public interface ICalendarDisplayAttributes extends IPIMContainerDisplayAttributes
{
}
