/*
 * Checked exception of the contacts import service, carrying a message and, optionally, the
 * failure that caused it.
 */
package com.vallevel.api.contactsimport;

/**
 * Failure of the contacts import service.
 */
public class ContactsImportException extends Exception {

	private static final long serialVersionUID = 1L;

	public ContactsImportException(String message) {
		super(message);
	}

	public ContactsImportException(String message, Throwable cause) {
		super(message, cause);
	}
}
