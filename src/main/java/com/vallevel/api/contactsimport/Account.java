package com.vallevel.api.contactsimport;

import android.content.Context;

/**
 * A contacts account offered by the import service: name, type, whether it is the default one, a
 * SIM or read-only, and its number of contacts when it was asked for (-1 otherwise).
 */
public class Account {

	private final Context mContext;
	private final String mName;
	private final String mType;
	private final boolean mDefault;
	private final boolean mSim;
	private final boolean mReadOnly;
	private final int mContactCount;

	public Account(Context context, String name, String type, boolean isDefault, boolean isSim, boolean readOnly, int contactCount) {
		mContext = context;
		mName = name;
		mType = type;
		mDefault = isDefault;
		mSim = isSim;
		mReadOnly = readOnly;
		mContactCount = contactCount;
	}

	/** Context the account was listed with. */
	public Context getContext() {
		return mContext;
	}

	public String getName() {
		return mName;
	}

	public String getType() {
		return mType;
	}

	public boolean isDefault() {
		return mDefault;
	}

	public boolean isSim() {
		return mSim;
	}

	public boolean isReadOnly() {
		return mReadOnly;
	}

	public int getContactCount() {
		return mContactCount;
	}

	@Override
	public String toString() {
		return "Account[" + mName + ", " + mType + (mDefault ? ", default" : "") + (mSim ? ", sim" : "") + ", " + mContactCount + "]";
	}
}
