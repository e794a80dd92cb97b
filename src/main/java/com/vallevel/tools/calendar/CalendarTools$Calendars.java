package com.vallevel.tools.calendar;

import android.database.DatabaseUtils;
import android.net.Uri;
import android.text.TextUtils;

import com.vallevel.api.sync.launcher.SyncAccount;

/**
 * Calendars table of the platform calendar provider: its URI, the column names of the running
 * release and the projections the calendar tools read by position.
 */
public final class CalendarTools$Calendars {

	private static final boolean NEW_COLUMNS = CalendarTools.apiLevel >= 14;

	public static final String DISPLAY_NAME = NEW_COLUMNS ? "calendar_displayName" : "displayName";
	public static final String ACCESS_LEVEL = NEW_COLUMNS ? "calendar_access_level" : "access_level";
	public static final String COLOR = NEW_COLUMNS ? "calendar_color" : "color";
	public static final String OWNER_ACCOUNT = "ownerAccount";

	/** Lowest access level that allows writing events (contributor). */
	public static final int WRITE_ACCESS_LEVEL = 500;

	/** 0 id, 1 owner, 2 display name. */
	public static final String[] PROJECTION = new String[] { "_id", OWNER_ACCOUNT, DISPLAY_NAME };

	/** 0 id, 1 name, 2 display name, 3 access level, 4 color. */
	public static final String[] LIST_PROJECTION = new String[] { "_id", "name", DISPLAY_NAME, ACCESS_LEVEL, COLOR };

	private CalendarTools$Calendars() {
	}

	public static Uri getContentUri() {
		return Uri.parse("content://" + CalendarTools.calendarAuthority + "/calendars");
	}

	/**
	 * Where clause selecting the calendars of an account, the values quoted inline; with a
	 * minimum access level of 0 or more, only calendars at that level or above.
	 */
	public static String getAccountSelection(SyncAccount account, int minAccessLevel) {
		String accountName = account != null ? account.getAccountName() : null;
		String accountType = account != null ? account.getAccountType() : null;
		StringBuilder sb = new StringBuilder();
		sb.append("account_name ").append(TextUtils.isEmpty(accountName) ? "IS NULL" : "= " + DatabaseUtils.sqlEscapeString(accountName));
		sb.append(" AND account_type ").append(TextUtils.isEmpty(accountType) ? "IS NULL" : "= " + DatabaseUtils.sqlEscapeString(accountType));
		if (minAccessLevel >= 0) {
			sb.append(" AND ").append(ACCESS_LEVEL).append(">=").append(minAccessLevel);
		}
		return sb.toString();
	}
}
