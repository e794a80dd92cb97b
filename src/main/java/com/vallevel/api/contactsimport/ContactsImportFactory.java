package com.vallevel.api.contactsimport;

import android.content.Context;

import com.vallevel.api.contactsimport.impl.ContactsImportImpl;

/**
 * Creates the contacts import service for a context.
 */
public final class ContactsImportFactory {

	private ContactsImportFactory() {
	}

	/**
	 * @param configResId resource of the caller's contacts configuration; the accounts the service
	 *            lists come from the device whatever it holds
	 */
	public static ContactsImport createInstance(Context context, int configResId) throws ContactsImportException {
		if (context == null) {
			throw new ContactsImportException("No context");
		}
		return new ContactsImportImpl(context);
	}
}
