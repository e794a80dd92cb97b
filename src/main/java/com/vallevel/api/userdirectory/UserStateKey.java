package com.vallevel.api.userdirectory;

/**
 * Details of a user directory event.
 */
public enum UserStateKey {
	/** UserDirectoryRetCode. */
	ERROR_CODE,
	/** Storage. */
	STORAGE
}
