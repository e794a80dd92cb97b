/*
 * Maps an import-service Account onto a library ContactAccount, carrying its context, name, type,
 * read-only flag and default mark.
 */
package com.vallevel.api.contactsimport.impl;

import com.vallevel.api.contactsimport.Account;
import com.vallevel.tools.account.ContactAccount;

/**
 * Converts the import service's accounts to the library's contact accounts.
 */
public final class ContactsImportApiTools {

	private ContactsImportApiTools() {
	}

	public static ContactAccount toContactAccount(Account account) {
		ContactAccount contactAccount = new ContactAccount(account.getContext(), account.getName(), account.getType(),
				account.isReadOnly());
		// The constructor takes no default flag, so it is set on the field afterwards.
		contactAccount.isDefault = account.isDefault();
		return contactAccount;
	}
}
