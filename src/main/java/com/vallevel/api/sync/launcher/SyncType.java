package com.vallevel.api.sync.launcher;

/**
 * Who started a sync.
 */
public enum SyncType {
	SYNC_TYPE_MODE_MANUAL,
	SYNC_TYPE_MODE_SCHEDULED
}
