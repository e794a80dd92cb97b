package com.vallevel.service.sync;

import android.content.Context;

import com.vallevel.sync.client.devices.ContactsDevice;
import com.vallevel.tools.account.AccountTools;
import com.vallevel.tools.account.ContactAccount;
import com.vallevel.tools.account.ContactAccountParserConfig.AccountMode;

import java.util.Arrays;
import java.util.List;

/**
 * Chooses the contacts account items are written to: the account whose local id is given, else,
 * when asked to, the default writable account, else the device's own storage (no account). The
 * choice is made when the account is first asked for.
 */
public class AccountController
{
	private final Context context;
	private final int accountId;
	private final boolean defaultIfUnknown;
	private final boolean includeReadOnly;
	private final ContactAccount[] candidates;
	private ContactAccount account;

	/**
	 * @param accountId local id of the wanted account (AccountTools.getAccountLocalId)
	 * @param defaultIfUnknown fall back to the default account when no account has that id
	 * @param includeReadOnly whether read-only accounts may be chosen
	 * @param candidates the accounts to choose from, or null for the device's accounts
	 */
	public AccountController(Context context, int accountId, boolean defaultIfUnknown, boolean includeReadOnly, ContactAccount[] candidates)
	{
		this.context = context;
		this.accountId = accountId;
		this.defaultIfUnknown = defaultIfUnknown;
		this.includeReadOnly = includeReadOnly;
		this.candidates = candidates;
	}

	/** The account chosen; name and type are null for the device's own storage. */
	public synchronized ContactAccount getAccount()
	{
		if (account == null)
		{
			account = choose();
		}
		return account;
	}

	private ContactAccount choose()
	{
		List<ContactAccount> accounts = candidates != null ? Arrays.asList(candidates)
				: AccountTools.getContactsAccounts(context, false, null, AccountMode.RW_ACCOUNT);
		for (ContactAccount a : accounts)
		{
			if (a != null && (includeReadOnly || !a.readOnly) && AccountTools.getAccountLocalId(a) == accountId)
			{
				return a;
			}
		}
		if (defaultIfUnknown)
		{
			for (ContactAccount a : accounts)
			{
				if (a != null && a.isDefault && (includeReadOnly || !a.readOnly))
				{
					return a;
				}
			}
			for (ContactAccount a : accounts)
			{
				if (a != null && !a.readOnly && !a.isEmpty() && !ContactsDevice.isSimAccountType(a.type))
				{
					return a;
				}
			}
		}
		return new ContactAccount(context, null, null, false);
	}
}
