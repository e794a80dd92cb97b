package com.vallevel.api.userdirectory;

/**
 * Requests of the user directory its observers are told about.
 */
public enum UserState {
	/** STORAGE: the items the user stores on the server. */
	RETRIEVE_STORAGE
}
