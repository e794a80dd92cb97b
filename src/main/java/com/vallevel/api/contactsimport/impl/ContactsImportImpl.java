/*
 * Lists the contacts accounts offered for import. It starts from the system's writable contacts
 * accounts, then adds any other account that raw contacts are stored under, marks one account as
 * default and, on request, keeps only SIM or only phone accounts. The device object comes from
 * DeviceFactory, which the constructor initialises before any listing.
 */
package com.vallevel.api.contactsimport.impl;

import android.content.Context;

import com.vallevel.api.contactsimport.Account;
import com.vallevel.api.contactsimport.ContactsImport;
import com.vallevel.api.contactsimport.ContactsImportException;
import com.vallevel.sync.client.devices.ContactsDevice;
import com.vallevel.sync.client.devices.DeviceFactory;
import com.vallevel.tools.account.AccountTools;
import com.vallevel.tools.account.ContactAccount;
import com.vallevel.tools.account.ContactAccountParserConfig.AccountMode;

import java.util.ArrayList;
import java.util.List;

/**
 * The contacts import service over the device: the accounts the system lists for contacts plus
 * those that hold raw contacts (SIM cards, the device's own storage). The default account is the
 * local one, else the first writable phone account, else the device's own storage.
 */
public class ContactsImportImpl implements ContactsImport {

	private final Context mContext;

	public ContactsImportImpl(Context context) {
		mContext = context;
		DeviceFactory.init(context);
	}

	@Override
	public List<Account> getAccounts(int type, boolean withContactCount) throws ContactsImportException {
		List<ContactAccount> system;
		try {
			system = AccountTools.getContactsAccounts(mContext, false, null, AccountMode.RW_ACCOUNT);
		} catch (RuntimeException e) {
			throw new ContactsImportException("Cannot list the contacts accounts", e);
		}
		ContactsDevice device = DeviceFactory.getContactsDevice();
		List<ContactAccount> all = new ArrayList<ContactAccount>(system);
		for (String[] raw : device.listRawContactAccounts()) {
			ContactAccount a = new ContactAccount(mContext, raw[0], raw[1], false);
			// contains uses ContactAccount equality, so an account the system already lists is not
			// added a second time from the raw contacts.
			if (!all.contains(a)) {
				all.add(a);
			}
		}
		// The default is the first match in list order: an account flagged default and writable;
		// else the first writable, non-empty, non-SIM account; else an account with null name and
		// type, added when absent.
		ContactAccount defaultAccount = null;
		for (ContactAccount a : all) {
			if (a.isDefault && !a.readOnly) {
				defaultAccount = a;
				break;
			}
		}
		if (defaultAccount == null) {
			for (ContactAccount a : all) {
				if (!a.readOnly && !a.isEmpty() && !ContactsDevice.isSimAccountType(a.type)) {
					defaultAccount = a;
					break;
				}
			}
		}
		if (defaultAccount == null) {
			defaultAccount = new ContactAccount(mContext, null, null, false);
			if (!all.contains(defaultAccount)) {
				all.add(defaultAccount);
			}
		}

		List<Account> accounts = new ArrayList<Account>();
		for (ContactAccount a : all) {
			boolean sim = ContactsDevice.isSimAccountType(a.type);
			// ACCOUNTS_ALL, or any other value, keeps every account; filtering can drop the
			// default, e.g. a SIM request drops a phone default.
			if ((type == ACCOUNTS_SIM && !sim) || (type == ACCOUNTS_PHONE && sim)) {
				continue;
			}
			// With counting on, the device is queried once per kept account.
			int count = withContactCount ? device.countRawContacts(a.name, a.type) : -1;
			accounts.add(new Account(mContext, a.name, a.type, a.equals(defaultAccount), sim, a.readOnly, count));
		}
		return accounts;
	}
}
