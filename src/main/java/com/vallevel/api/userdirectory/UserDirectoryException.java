package com.vallevel.api.userdirectory;

/**
 * Failure of the user directory service.
 */
public class UserDirectoryException extends Exception {

	private static final long serialVersionUID = 1L;

	public UserDirectoryException(String message) {
		super(message);
	}
}
