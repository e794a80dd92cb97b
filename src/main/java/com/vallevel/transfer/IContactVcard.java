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

	/**
	 * Listener of an export or import that only needs the contacts that could not be read; the
	 * progress calls are optional.
	 */
	public interface Callback extends ITransferListener, IContactImportListener
	{
		public void onAggregationError(long contactId, String nocharFN, Throwable t);

		@Override
		default void onProgress(int current, int total)
		{
		}

		@Override
		default void onComplete()
		{
		}

		@Override
		default void onFinished()
		{
		}
	}
}
