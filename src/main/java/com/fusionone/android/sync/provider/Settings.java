package com.fusionone.android.sync.provider;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.net.Uri;

/**
 * Contract of the contacts-sync settings provider: one row per setting, a name and a value.
 */
public final class Settings {

	public static final String AUTHORITY = "com.fusionone.android.sync.provider.settings";

	public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY);

	private Settings() {
	}

	/** Stores the value of a setting, creating the setting when it does not exist. */
	public static void createOrUpdateSetting(ContentResolver resolver, String name, int value) {
		ContentValues values = new ContentValues(2);
		values.put(Settings$SettingsTable.NAME, name);
		values.put(Settings$SettingsTable.VALUE, value);
		if (resolver.update(Settings$SettingsTable.CONTENT_URI, values, Settings$SettingsTable.NAME + "=?", new String[] { name }) == 0) {
			resolver.insert(Settings$SettingsTable.CONTENT_URI, values);
		}
	}
}
