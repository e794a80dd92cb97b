package com.vallevel.api.sync.launcher;

/**
 * Settings of a registered database, each with the type of its value.
 */
public enum SyncDatabaseConfigKey {
	/** Integer: local id of the calendar account a backup reads (its hash of name and type). */
	CALENDAR_ACCOUNT(Integer.class),
	/** Long: row id of the calendar a restore or a sync writes to. */
	CALENDAR_ID(Long.class);

	private final Class<?> mValueType;

	SyncDatabaseConfigKey(Class<?> valueType) {
		mValueType = valueType;
	}

	public Class<?> getValueType() {
		return mValueType;
	}
}
