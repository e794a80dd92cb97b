package com.fusionone.android.sync.provider;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

/**
 * The settings table of the contacts-sync settings provider: its URI, its columns and typed access
 * by setting name.
 */
public final class Settings$SettingsTable {

	public static final String TABLE = "settings";
	public static final Uri CONTENT_URI = Uri.withAppendedPath(Settings.CONTENT_URI, TABLE);

	public static final String NAME = "name";
	public static final String VALUE = "value";

	private Settings$SettingsTable() {
	}

	/**
	 * Writes the values to the setting of that name; a setting not stored yet is created with them.
	 * Returns the number of settings written.
	 */
	public static int updateSettingByName(ContentResolver resolver, String name, ContentValues values) {
		int count = resolver.update(CONTENT_URI, values, NAME + "=?", new String[] { name });
		if (count == 0) {
			ContentValues row = new ContentValues(values);
			row.put(NAME, name);
			if (resolver.insert(CONTENT_URI, row) != null) {
				count = 1;
			}
		}
		return count;
	}

	/** The value of the setting as a number, or null when it is not stored or not a number. */
	public static Integer getIntSetting(ContentResolver resolver, String name) {
		String value = getStringSetting(resolver, name);
		if (value == null) {
			return null;
		}
		try {
			return Integer.valueOf(value.trim());
		} catch (NumberFormatException e) {
			return null;
		}
	}

	/** The value of the setting, or null when it is not stored. */
	public static String getStringSetting(ContentResolver resolver, String name) {
		Cursor c = resolver.query(CONTENT_URI, new String[] { VALUE }, NAME + "=?", new String[] { name }, null);
		if (c == null) {
			return null;
		}
		try {
			return c.moveToFirst() ? c.getString(0) : null;
		} finally {
			c.close();
		}
	}
}
