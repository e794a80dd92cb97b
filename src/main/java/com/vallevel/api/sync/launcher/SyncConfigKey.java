package com.vallevel.api.sync.launcher;

/**
 * Settings of the sync launcher, each with the type of its value.
 */
public enum SyncConfigKey {
	/** SyncConfigTransferMode: the networks a sync may use. */
	SYNC_TRANSFER_MODE(SyncConfigTransferMode.class),
	/** SyncConfigTransferMode: the mode saved while a forced sync overrides it. */
	SYNC_TRANSFER_MODE_AUTO(SyncConfigTransferMode.class),
	/** String: address of the sync server. */
	SERVER_URL(String.class),
	/** String: address of the sync server over Wi-Fi; SERVER_URL when unset. */
	SERVER_WIFI_URL(String.class);

	private final Class<?> mValueType;

	SyncConfigKey(Class<?> valueType) {
		mValueType = valueType;
	}

	public Class<?> getValueType() {
		return mValueType;
	}
}
