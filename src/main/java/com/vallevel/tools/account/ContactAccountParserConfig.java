package com.vallevel.tools.account;

/**
 * Settings of the contacts accounts configuration: how many accounts take part in a sync.
 */
public class ContactAccountParserConfig {

	/** How the sync accounts are chosen. */
	public enum AccountMode {
		/** One account, stored in the single-account slot. */
		SINGLE_ACCOUNT,
		/** Several accounts, only the default one writable. */
		MULTI_ACCOUNT,
		/** The writable accounts. */
		RW_ACCOUNT
	}
}
