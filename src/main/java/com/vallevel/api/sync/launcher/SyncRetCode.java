package com.vallevel.api.sync.launcher;

/**
 * Outcome of a sync, or reason it could not start.
 */
public enum SyncRetCode {
	OK,
	/** Done, but some items could not be written. */
	PARTIAL_OK,
	SYNC_ALREADY_STARTED,
	/** The transfer mode forbids the current network. */
	TRANSFER_MODE_MISMATCH,
	INVALID_URL,
	ROAMING_NOT_ALLOWED,
	CANCELLED,
	/** The server could not be reached or answered wrongly. */
	COMMUNICATION,
	BAD_AUTHENTICATION,
	FORBIDDEN,
	/** The calendar to use does not exist. */
	CALENDAR_NOT_AVAILABLE,
	/** No calendar to use has been chosen. */
	CALENDAR_NOT_SELECTED,
	NETWORK_UNAVAILABLE,
	SERVER_OVER_QUOTA,
	TOKEN_EXPIRED,
	/** The device store refused the changes. */
	INTERNAL
}
