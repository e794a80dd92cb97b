package com.vallevel.transfer;

/**
 * Why an item was not transferred.
 */
public enum EPIMNotTransferredReason {
	/** The same item already exists on the device. */
	ALREADY_PRESENT,
	/** The item holds nothing the device can store. */
	NOT_SUPPORTED,
	/** Writing the item failed. */
	FAILED
}
