package com.vallevel.tools.account;

import android.accounts.AccountManager;
import android.accounts.AuthenticatorDescription;
import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Log;

import com.vallevel.app.CoreConfig;

import java.util.Comparator;

/**
 * A contacts account (name and type) as the library sees it: whether it is the default one,
 * read-only, excluded from sync or forced as a target, with the label of its authenticator once
 * setFullDataDescriptor has run. Two accounts are equal when name and type are.
 */
public class ContactAccount {

	/** Slots of the account tools' preferences file. */
	public enum AccountInPrefs {
		LOCAL_ACCOUNT, SINGLE_ACCOUNT, NATIVE_ACCOUNT, MULTI_ACCOUNT
	}

	/**
	 * Default accounts first, then by type and name ignoring case; a missing type or name sorts
	 * last.
	 */
	public static final Comparator<ContactAccount> sAccountComparator = new Comparator<ContactAccount>() {
		@Override
		public int compare(ContactAccount a, ContactAccount b) {
			if (a.isDefault != b.isDefault) {
				return a.isDefault ? -1 : 1;
			}
			int res = compareText(a.type, b.type);
			return res != 0 ? res : compareText(a.name, b.name);
		}

		private int compareText(String x, String y) {
			if (x == null) {
				return y == null ? 0 : 1;
			}
			if (y == null) {
				return -1;
			}
			return x.compareToIgnoreCase(y);
		}
	};

	public String name;
	public String type;
	/** Left out of the sync selection. */
	public boolean excluded;
	public boolean isDefault;
	public boolean readOnly;
	/** 1 when the account is used as a target even if the device does not list it; -1 unset. */
	public int forcetotarget = -1;
	/** Manufacturer an XML-declared account applies to, or null for every device. */
	public String _manufacturer;
	/** Model an XML-declared account applies to, or null for every model of the manufacturer. */
	public String _model;
	/** Label of the account's authenticator, set by setFullDataDescriptor. */
	public String label;
	/** Icon of the account's authenticator, 0 when unknown. */
	public int iconResId;
	/** Package holding the authenticator's label and icon. */
	public String packageName;

	private final Context mContext;

	public ContactAccount(Context context, String name, String type, boolean readOnly) {
		mContext = context;
		this.name = name;
		this.type = type;
		this.readOnly = readOnly;
	}

	public ContactAccount(Context context, String name, String type) {
		this(context, name, type, false);
	}

	public ContactAccount(ContactAccount other) {
		this(other.mContext, other.name, other.type, other.readOnly);
		excluded = other.excluded;
		isDefault = other.isDefault;
		forcetotarget = other.forcetotarget;
		_manufacturer = other._manufacturer;
		_model = other._model;
		label = other.label;
		iconResId = other.iconResId;
		packageName = other.packageName;
	}

	/** True when neither a name nor a type is known. */
	public boolean isEmpty() {
		return TextUtils.isEmpty(name) && TextUtils.isEmpty(type);
	}

	public boolean isForceToTarget() {
		return forcetotarget > 0;
	}

	/**
	 * Reads the label, icon and package of the authenticator serving this account type.
	 */
	public void setFullDataDescriptor() {
		if (mContext == null || TextUtils.isEmpty(type)) {
			return;
		}
		try {
			for (AuthenticatorDescription description : AccountManager.get(mContext).getAuthenticatorTypes()) {
				if (type.equals(description.type)) {
					packageName = description.packageName;
					iconResId = description.iconId;
					if (description.labelId != 0) {
						PackageManager pm = mContext.getPackageManager();
						CharSequence text = pm.getText(description.packageName, description.labelId, null);
						label = text != null ? text.toString() : null;
					}
					break;
				}
			}
		} catch (Exception e) {
			Log.w(CoreConfig.LOG_TAG, "ContactAccount - setFullDataDescriptor: " + e);
		}
		if (TextUtils.isEmpty(label)) {
			label = TextUtils.isEmpty(name) ? type : name;
		}
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof ContactAccount)) {
			return false;
		}
		ContactAccount other = (ContactAccount) obj;
		return TextUtils.equals(name, other.name) && TextUtils.equals(type, other.type);
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((name == null) ? 0 : name.hashCode());
		result = prime * result + ((type == null) ? 0 : type.hashCode());
		return result;
	}

	@Override
	public String toString() {
		return "ContactAccount[" + name + ", " + type + (isDefault ? ", default" : "") + (readOnly ? ", read-only" : "")
				+ (excluded ? ", excluded" : "") + "]";
	}
}
