package com.vallevel.api.sync.launcher;

/**
 * What a sync does.
 */
public enum SyncProfile {
	/** Sends the local changes, then applies the server's changes. */
	SYNC,
	/** Sends every local item to the server. */
	BACKUP,
	/** Writes the server's items that are not on the device. */
	RESTORE
}
