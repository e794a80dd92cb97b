package com.vallevel.transfer;

/**
 * An item that was not transferred, with its display name and reason.
 */
public interface IPIMNotTransferredItem
{
	/**
	 * Get the display name
	 */
	public String getDisplayName();

	/**
	 * Get the reason of not transfered
	 */
	public EPIMNotTransferredReason getReason();
}
