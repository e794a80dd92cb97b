package com.vallevel.api.contactsimport;

import java.util.List;

/**
 * The contacts import service: lists the accounts contacts can be imported from or into.
 */
public interface ContactsImport {

	/** Every account. */
	int ACCOUNTS_ALL = 0;
	/** The accounts of the phone, SIM cards excluded. */
	int ACCOUNTS_PHONE = 1;
	/** The SIM accounts. */
	int ACCOUNTS_SIM = 2;

	/**
	 * @param type one of ACCOUNTS_ALL, ACCOUNTS_PHONE, ACCOUNTS_SIM
	 * @param withContactCount whether each account's contacts are counted
	 */
	List<Account> getAccounts(int type, boolean withContactCount) throws ContactsImportException;
}
