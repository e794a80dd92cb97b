package com.vallevel.transfer;

import java.util.List;

/**
 * Contact items that also report partial and failed transfers and import contacts.
 */
public interface IContactVcard extends IPIMItems
{
	public List<IPIMPartiallyTransferredItem> getPartiallyTransferredItems();

	public void importContacts(IContactImportListener contactImportListener);

	public List<IPIMNotTransferredItem> getNotTransferredItems();
}
