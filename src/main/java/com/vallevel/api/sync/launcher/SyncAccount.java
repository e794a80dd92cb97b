package com.vallevel.api.sync.launcher;

import android.text.TextUtils;

/**
 * An account whose items take part in a sync: name, type, display name and whether it is
 * writable. Two accounts are equal when name and type are.
 */
public class SyncAccount {

	private final String mAccountName;
	private final String mAccountType;
	private String mAccountDisplayName;
	private boolean mReadWrite = true;

	public SyncAccount(String accountName, String accountType) {
		mAccountName = accountName;
		mAccountType = accountType;
	}

	public SyncAccount(String accountName, String accountType, String displayName, boolean readWrite) {
		this(accountName, accountType);
		mAccountDisplayName = displayName;
		mReadWrite = readWrite;
	}

	public String getAccountName() {
		return mAccountName;
	}

	public String getAccountType() {
		return mAccountType;
	}

	/** The display name, else the account name. */
	public String getAccountDisplayName() {
		return TextUtils.isEmpty(mAccountDisplayName) ? mAccountName : mAccountDisplayName;
	}

	public boolean isReadWrite() {
		return mReadWrite;
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof SyncAccount)) {
			return false;
		}
		SyncAccount other = (SyncAccount) o;
		return TextUtils.equals(mAccountName, other.mAccountName) && TextUtils.equals(mAccountType, other.mAccountType);
	}

	@Override
	public int hashCode() {
		return 31 * (mAccountName == null ? 0 : mAccountName.hashCode()) + (mAccountType == null ? 0 : mAccountType.hashCode());
	}

	@Override
	public String toString() {
		return "SyncAccount[" + mAccountName + ", " + mAccountType + "]";
	}
}
