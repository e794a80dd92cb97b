package com.vallevel.api.sync.launcher;

/**
 * The networks a sync may use.
 */
public enum SyncConfigTransferMode {
	/** Any network. */
	SYNC_TRANSFER_MODE_ALL,
	/** Wi-Fi only; elsewhere a sync does not start. */
	SYNC_TRANSFER_MODE_WIFI_ONLY
}
