package com.fusionone.android.sync.provider;

/**
 * Provider of the contacts-sync settings (authority Settings.AUTHORITY).
 */
public class SettingsProvider extends BTableProvider {

	@Override
	protected boolean servesTable(String table) {
		return Settings$SettingsTable.TABLE.equals(table);
	}
}
