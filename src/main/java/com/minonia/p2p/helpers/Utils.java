package com.minonia.p2p.helpers;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Date helpers shared by the inventory (JSON and database) and the data collector. Stored dates
 * use one fixed UTC form, "yyyy-MM-dd HH:mm:ss", so their text sorts in date order.
 */
public final class Utils {
	static final String STORED_FORMAT = "yyyy-MM-dd HH:mm:ss";
	static final String DISPLAY_FORMAT = "yyyy-MM-dd HH:mm";

	private Utils() {
	}

	/**
	 * Reads a date written by formatDate; null, empty or malformed text gives null.
	 */
	public static Date parseDate(String text) {
		if (text == null || text.length() == 0) {
			return null;
		}
		try {
			return storedFormat().parse(text);
		} catch (ParseException e) {
			return null;
		}
	}

	/**
	 * The stored form of a date; null gives "".
	 */
	public static String formatDate(Date date) {
		return date == null ? "" : storedFormat().format(date);
	}

	/**
	 * A date for display, in the device's time zone; null gives "".
	 */
	public static String formatDisplayDate(Date date) {
		return date == null ? "" : new SimpleDateFormat(DISPLAY_FORMAT, Locale.getDefault()).format(date);
	}

	private static SimpleDateFormat storedFormat() {
		// SimpleDateFormat is not thread safe, so each call gets its own.
		SimpleDateFormat format = new SimpleDateFormat(STORED_FORMAT, Locale.US);
		format.setTimeZone(TimeZone.getTimeZone("UTC"));
		return format;
	}
}
