/*
 * Converts between rows of the platform calendar provider and single-VEVENT text, reached only
 * through the application context it holds. Reading goes from a cursor row, through a map keyed by
 * column name, into toICalendar, which writes times as UTC text. Writing goes the other way:
 * toValues uses parse, parseDate and durationMillis to turn the text into provider values, which
 * insertEvent and updateEvent then store. A recurring event is stored with an rrule, a duration
 * and a null dtend, and a single event with a dtend and a null rrule and duration.
 */
package com.vallevel.sync.client.devices;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.vallevel.app.CoreConfig;
import com.vallevel.tools.calendar.CalendarTools$Calendars;
import com.vallevel.tools.calendar.CalendarTools$Events;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

/**
 * The device's calendar store (the platform calendar provider) seen as iCalendar events: reads the
 * events of calendars as VEVENT text, writes a VEVENT into a calendar, replaces or deletes one.
 */
public class EventsDevice {

	private static final String TAG = "EventsDevice - ";

	/**
	 * Order matters: listEvents reads index 0 and 1 as longs (_id, calendar_id) and copies every
	 * later column into the map under its name, which is the key toICalendar looks up.
	 */
	private static final String[] EVENT_PROJECTION = new String[] { "_id", "calendar_id", "title", "description", "eventLocation",
			"dtstart", "dtend", "duration", "allDay", "rrule", "eventTimezone" };

	/**
	 * The application context set by DeviceFactory.init; its only use is reaching the content
	 * resolver.
	 */
	private final Context mContext;

	EventsDevice(Context context) {
		mContext = context;
	}

	/** The events, not deleted, of the given calendars, each with its VEVENT text. */
	public List<DeviceItem> listEvents(List<Long> calendarIds) {
		List<DeviceItem> items = new ArrayList<DeviceItem>();
		// Returns early because an empty list would give the invalid selection "IN ()".
		if (calendarIds.isEmpty()) {
			return items;
		}
		// Builds one placeholder per id, so ids 3 and 7 give "?,?" with args {"3","7"}.
		StringBuilder in = new StringBuilder();
		String[] args = new String[calendarIds.size()];
		for (int i = 0; i < args.length; i++) {
			in.append(i == 0 ? "?" : ",?");
			args[i] = String.valueOf(calendarIds.get(i));
		}
		Cursor c = mContext.getContentResolver().query(CalendarTools$Events.getContentUri(), EVENT_PROJECTION,
				"calendar_id IN (" + in + ") AND deleted=0", args, "_id");
		if (c == null) {
			return items;
		}
		try {
			while (c.moveToNext()) {
				Map<String, String> event = new LinkedHashMap<String, String>();
				// Starts at 2 to skip _id and calendar_id, which become the item's localId and
				// parentId.
				for (int i = 2; i < EVENT_PROJECTION.length; i++) {
					event.put(EVENT_PROJECTION[i], c.getString(i));
				}
				String title = c.getString(2);
				// A null title becomes "" as display name; the account fields are null since this
				// query does not read them.
				items.add(new DeviceItem(c.getLong(0), title != null ? title : "", null, null, c.getLong(1), toICalendar(event)));
			}
		} finally {
			c.close();
		}
		return items;
	}

	/**
	 * The calendar's account: name, type and display name, and whether it is writable; null when
	 * no such calendar exists.
	 */
	public String[] getCalendarAccount(long calendarId) {
		Cursor c = mContext.getContentResolver().query(CalendarTools$Calendars.getContentUri(),
				new String[] { "account_name", "account_type", CalendarTools$Calendars.DISPLAY_NAME, CalendarTools$Calendars.ACCESS_LEVEL },
				"_id=?", new String[] { String.valueOf(calendarId) }, null);
		if (c == null) {
			return null;
		}
		try {
			if (!c.moveToFirst()) {
				return null;
			}
			// The fourth slot holds writable as the text "true" or "false".
			boolean writable = c.getInt(3) >= CalendarTools$Calendars.WRITE_ACCESS_LEVEL;
			return new String[] { c.getString(0), c.getString(1), c.getString(2), String.valueOf(writable) };
		} finally {
			c.close();
		}
	}

	/** Row ids of the calendars of an account. */
	public List<Long> getCalendarIds(String accountName, String accountType) {
		List<Long> ids = new ArrayList<Long>();
		List<String> args = new ArrayList<String>(2);
		// A null name or type is matched with IS NULL, and args only gets the non-null ones so
		// placeholders and args line up: name "a" with type null gives "account_name=? AND
		// account_type IS NULL" and args {"a"}.
		String selection = "account_name" + (accountName == null ? " IS NULL" : "=?") + " AND account_type"
				+ (accountType == null ? " IS NULL" : "=?");
		if (accountName != null) {
			args.add(accountName);
		}
		if (accountType != null) {
			args.add(accountType);
		}
		Cursor c = mContext.getContentResolver().query(CalendarTools$Calendars.getContentUri(), new String[] { "_id" }, selection,
				args.isEmpty() ? null : args.toArray(new String[args.size()]), "_id");
		if (c == null) {
			return ids;
		}
		try {
			while (c.moveToNext()) {
				ids.add(c.getLong(0));
			}
		} finally {
			c.close();
		}
		return ids;
	}

	/** Row ids of the calendars the user can write to. */
	public List<Long> getWritableCalendarIds() {
		List<Long> ids = new ArrayList<Long>();
		Cursor c = mContext.getContentResolver().query(CalendarTools$Calendars.getContentUri(), new String[] { "_id" },
				CalendarTools$Calendars.ACCESS_LEVEL + ">=?", new String[] { String.valueOf(CalendarTools$Calendars.WRITE_ACCESS_LEVEL) }, "_id");
		if (c == null) {
			return ids;
		}
		try {
			while (c.moveToNext()) {
				ids.add(c.getLong(0));
			}
		} finally {
			c.close();
		}
		return ids;
	}

	/** Writes a VEVENT into the calendar; returns the new row id, or -1 when refused. */
	public long insertEvent(long calendarId, String ical) {
		ContentValues values = toValues(ical);
		if (values == null) {
			return -1;
		}
		// Set after toValues, so the calendar always comes from the caller and never from the
		// VEVENT.
		values.put("calendar_id", calendarId);
		try {
			Uri uri = mContext.getContentResolver().insert(CalendarTools$Events.getContentUri(), values);
			// The new row id is the last path segment of the returned URI.
			return uri != null ? ContentUris.parseId(uri) : -1;
		} catch (RuntimeException e) {
			Log.e(CoreConfig.LOG_TAG, TAG + "insertEvent failed", e);
			return -1;
		}
	}

	/** Replaces an event by the VEVENT; false when refused. */
	public boolean updateEvent(long eventId, String ical) {
		ContentValues values = toValues(ical);
		if (values == null) {
			return false;
		}
		try {
			return mContext.getContentResolver().update(ContentUris.withAppendedId(CalendarTools$Events.getContentUri(), eventId), values, null,
					null) > 0;
		} catch (RuntimeException e) {
			Log.e(CoreConfig.LOG_TAG, TAG + "updateEvent failed", e);
			return false;
		}
	}

	public boolean deleteEvent(long eventId) {
		// Unlike insertEvent and updateEvent, an exception from the provider reaches the caller
		// here.
		return mContext.getContentResolver().delete(ContentUris.withAppendedId(CalendarTools$Events.getContentUri(), eventId), null, null) > 0;
	}

	/** True when the event exists and is not deleted. */
	public boolean eventExists(long eventId) {
		Cursor c = mContext.getContentResolver().query(CalendarTools$Events.getContentUri(), new String[] { "_id" }, "_id=? AND deleted=0",
				new String[] { String.valueOf(eventId) }, null);
		if (c == null) {
			return false;
		}
		try {
			return c.getCount() > 0;
		} finally {
			c.close();
		}
	}

	/** The title of a VEVENT, or "". */
	public static String summary(String ical) {
		String s = parse(ical).get("SUMMARY");
		return s != null ? s : "";
	}

	// --- iCalendar text ---

	private static SimpleDateFormat utcFormat(String pattern) {
		// A new formatter on each call, as SimpleDateFormat keeps state and is not thread-safe;
		// the US locale and UTC zone keep output independent of device settings.
		SimpleDateFormat f = new SimpleDateFormat(pattern, Locale.US);
		f.setTimeZone(TimeZone.getTimeZone("UTC"));
		return f;
	}

	static String toICalendar(Map<String, String> event) {
		StringBuilder sb = new StringBuilder("BEGIN:VEVENT\r\n");
		// The provider stores allDay as "1" or "0" text in this map.
		boolean allDay = "1".equals(event.get("allDay"));
		appendText(sb, "SUMMARY", event.get("title"));
		appendText(sb, "DESCRIPTION", event.get("description"));
		appendText(sb, "LOCATION", event.get("eventLocation"));
		appendDate(sb, "DTSTART", event.get("dtstart"), allDay);
		if (!TextUtils.isEmpty(event.get("dtend"))) {
			appendDate(sb, "DTEND", event.get("dtend"), allDay);
		}
		if (!TextUtils.isEmpty(event.get("duration"))) {
			sb.append("DURATION:").append(event.get("duration")).append("\r\n");
		}
		if (!TextUtils.isEmpty(event.get("rrule"))) {
			sb.append("RRULE:").append(event.get("rrule")).append("\r\n");
		}
		// The event's time zone travels in this private property so toValues can restore it.
		appendText(sb, "X-EVENT-TIMEZONE", event.get("eventTimezone"));
		sb.append("END:VEVENT\r\n");
		return sb.toString();
	}

	private static void appendText(StringBuilder sb, String name, String value) {
		if (!TextUtils.isEmpty(value)) {
			// The backslash is escaped first so later escapes are not doubled, and CRLF before LF
			// so a pair becomes one \n: a comma, then a newline, becomes "\," then "\n".
			sb.append(name).append(':').append(value.replace("\\", "\\\\").replace(";", "\\;").replace(",", "\\,").replace("\r\n", "\\n")
					.replace("\n", "\\n")).append("\r\n");
		}
	}

	private static void appendDate(StringBuilder sb, String name, String millis, boolean allDay) {
		if (TextUtils.isEmpty(millis)) {
			return;
		}
		// A non-numeric value throws NumberFormatException, which toICalendar does not catch.
		java.util.Date date = new java.util.Date(Long.parseLong(millis));
		if (allDay) {
			sb.append(name).append(";VALUE=DATE:").append(utcFormat("yyyyMMdd").format(date)).append("\r\n");
		} else {
			sb.append(name).append(':').append(utcFormat("yyyyMMdd'T'HHmmss'Z'").format(date)).append("\r\n");
		}
	}

	/** The VEVENT's properties by name; for a date, its value prefixed by "DATE:" when all-day. */
	static Map<String, String> parse(String ical) {
		Map<String, String> props = new LinkedHashMap<String, String>();
		if (ical == null) {
			return props;
		}
		// A line break followed by a space or tab is a folded line, so both are removed to rejoin
		// it.
		String unfolded = ical.replace("\r\n ", "").replace("\n ", "").replace("\r\n\t", "").replace("\n\t", "");
		for (String line : unfolded.split("\r?\n")) {
			int colon = line.indexOf(':');
			// Skips lines with no colon or with nothing before it.
			if (colon <= 0) {
				continue;
			}
			String head = line.substring(0, colon);
			String value = line.substring(colon + 1);
			String name = head;
			int semi = head.indexOf(';');
			if (semi > 0) {
				name = head.substring(0, semi);
				// "VALUE=DATE-TIME" also contains "VALUE=DATE", so it is excluded; other
				// parameters such as TZID are dropped and only the name is kept.
				if (head.toUpperCase(Locale.US).contains("VALUE=DATE") && !head.toUpperCase(Locale.US).contains("VALUE=DATE-TIME")) {
					value = "DATE:" + value;
				}
			}
			name = name.toUpperCase(Locale.US);
			// BEGIN and END are skipped so they never land in the map.
			if ("BEGIN".equals(name) || "END".equals(name)) {
				continue;
			}
			// Only the text properties written by appendText are unescaped; a repeated name keeps
			// its last value.
			if ("SUMMARY".equals(name) || "DESCRIPTION".equals(name) || "LOCATION".equals(name) || "X-EVENT-TIMEZONE".equals(name)) {
				value = unescape(value);
			}
			props.put(name, value);
		}
		return props;
	}

	private static String unescape(String value) {
		StringBuilder sb = new StringBuilder(value.length());
		for (int i = 0; i < value.length(); i++) {
			char ch = value.charAt(i);
			// A trailing lone backslash is kept; "\n" or "\N" becomes a newline, and any other
			// escaped character is kept without its backslash.
			if (ch == '\\' && i + 1 < value.length()) {
				char next = value.charAt(++i);
				sb.append(next == 'n' || next == 'N' ? '\n' : next);
			} else {
				sb.append(ch);
			}
		}
		return sb.toString();
	}

	/**
	 * A "DATE:" value is UTC midnight, a trailing Z means UTC, and anything else is read in the
	 * device's default zone.
	 */
	private static long parseDate(String value) throws ParseException {
		if (value.startsWith("DATE:")) {
			return utcFormat("yyyyMMdd").parse(value.substring(5)).getTime();
		}
		if (value.endsWith("Z")) {
			return utcFormat("yyyyMMdd'T'HHmmss'Z'").parse(value).getTime();
		}
		SimpleDateFormat local = new SimpleDateFormat("yyyyMMdd'T'HHmmss", Locale.US);
		return local.parse(value).getTime();
	}

	/** The length in milliseconds of a duration such as "P1D", "PT1H30M" or "P3600S". */
	private static long durationMillis(String duration) {
		// For "PT1H30M": T is skipped, 1 then H adds 3600000, 30 then M adds 1800000, giving
		// 5400000. M always means minutes, before or after T.
		String d = duration.trim().toUpperCase(Locale.US);
		long sign = 1;
		if (d.startsWith("-") || d.startsWith("+")) {
			sign = d.charAt(0) == '-' ? -1 : 1;
			d = d.substring(1);
		}
		if (!d.startsWith("P")) {
			throw new NumberFormatException("bad duration: " + duration);
		}
		long millis = 0;
		long n = 0;
		// Digits are only added when a unit letter follows them, so trailing digits without a unit
		// count for nothing.
		for (int i = 1; i < d.length(); i++) {
			char ch = d.charAt(i);
			if (ch >= '0' && ch <= '9') {
				n = n * 10 + (ch - '0');
			} else if (ch != 'T') {
				long unit;
				switch (ch) {
				case 'W': unit = 604800000L; break;
				case 'D': unit = 86400000L; break;
				case 'H': unit = 3600000L; break;
				case 'M': unit = 60000L; break;
				case 'S': unit = 1000L; break;
				default: throw new NumberFormatException("bad duration: " + duration);
				}
				millis += n * unit;
				n = 0;
			}
		}
		return sign * millis;
	}

	/** The provider values of a VEVENT, or null when it has no valid start. */
	static ContentValues toValues(String ical) {
		Map<String, String> props = parse(ical);
		String start = props.get("DTSTART");
		if (start == null) {
			return null;
		}
		ContentValues values = new ContentValues();
		try {
			// parse marks all-day starts with the "DATE:" prefix.
			boolean allDay = start.startsWith("DATE:");
			long dtstart = parseDate(start);
			values.put("dtstart", dtstart);
			values.put("allDay", allDay ? 1 : 0);
			values.put("title", props.get("SUMMARY"));
			values.put("description", props.get("DESCRIPTION"));
			values.put("eventLocation", props.get("LOCATION"));
			String tz = props.get("X-EVENT-TIMEZONE");
			// All-day events are stored in UTC; others take X-EVENT-TIMEZONE or else the device's
			// default zone.
			values.put("eventTimezone", allDay ? "UTC" : (tz != null ? tz : TimeZone.getDefault().getID()));
			String rrule = props.get("RRULE");
			String duration = props.get("DURATION");
			String end = props.get("DTEND");
			// A recurring event takes a duration and no dtend, so one is derived from DTEND when
			// missing: a timed span of 5400 seconds gives "P5400S", and an all-day span of 172800
			// seconds gives "P2D"; Math.max makes a zero-length all-day span "P1D".
			if (!TextUtils.isEmpty(rrule)) {
				values.put("rrule", rrule);
				if (duration == null && end != null) {
					long seconds = (parseDate(end) - dtstart) / 1000L;
					duration = allDay ? "P" + Math.max(1, seconds / 86400L) + "D" : "P" + seconds + "S";
				}
				// Without DURATION or DTEND, the length is one day for all-day events and one hour
				// otherwise.
				values.put("duration", duration != null ? duration : (allDay ? "P1D" : "P3600S"));
				values.putNull("dtend");
			} else {
				// Put as explicit nulls so that an update clears an earlier recurrence.
				values.putNull("rrule");
				values.putNull("duration");
				// Without DTEND the end is the start plus DURATION, so "PT30M" adds 1800000;
				// without either it is one day or one hour later.
				values.put("dtend", end != null ? parseDate(end)
						: dtstart + (!TextUtils.isEmpty(duration) ? durationMillis(duration) : (allDay ? 86400000L : 3600000L)));
			}
		} catch (ParseException | NumberFormatException e) {
			Log.w(CoreConfig.LOG_TAG, TAG + "toValues, bad date: " + e);
			return null;
		}
		return values;
	}
}
