/*
 * Holds the display name of an imported item that was not written and the reason, both fixed at
 * construction. The contacts import adds one for each skipped or failed contact.
 */
package com.vallevel.transfer.impl;

import com.vallevel.transfer.EPIMNotTransferredReason;
import com.vallevel.transfer.IPIMNotTransferredItem;

/**
 * An imported item that was not written, with the reason.
 */
public class PIMNotTransferredItem implements IPIMNotTransferredItem
{
	private final String displayName;
	private final EPIMNotTransferredReason reason;

	public PIMNotTransferredItem(String displayName, EPIMNotTransferredReason reason)
	{
		this.displayName = displayName;
		this.reason = reason;
	}

	@Override
	public String getDisplayName()
	{
		return displayName;
	}

	@Override
	public EPIMNotTransferredReason getReason()
	{
		return reason;
	}
}
