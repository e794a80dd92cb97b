package com.vallevel.transfer;

/**
 * Which accounts an account listing returns.
 */
public enum EPIMAccountFilter {
	/** Every account. */
	TYPE_ALL,
	/** Only the device's local account. */
	TYPE_LOCAL,
	/** Only SIM accounts. */
	TYPE_SIM,
	/** Only the writable accounts. */
	TYPE_READ_WRITE
}
