package com.vallevel.api.userdirectory;

/**
 * Outcome of a user directory request.
 */
public enum UserDirectoryRetCode {
	NO_ERROR,
	/** The server could not be reached; the last known values were given. */
	COMMUNICATION_ERROR
}
