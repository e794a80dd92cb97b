package com.vallevel.tools.calendar;

import android.net.Uri;

/**
 * Events table of the platform calendar provider.
 */
public final class CalendarTools$Events {

	private CalendarTools$Events() {
	}

	public static Uri getContentUri() {
		return Uri.parse("content://" + CalendarTools.calendarAuthority + "/events");
	}
}
