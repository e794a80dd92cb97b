package com.minonia.syncdrive.android.nab.api;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A contacts account of the device (name and type, as AccountManager knows it) and whether its
 * contacts are backed up. Parcelable, so the screens can hand a choice of accounts to each other.
 */
public class NabAccount implements Parcelable {

    private final String name;

    private final String type;

    private final String label;

    private boolean syncEnabled;

    /**
     * @param label the name of the account type to show
     */
    public NabAccount(String name, String type, String label, boolean syncEnabled) {
        this.name = name;
        this.type = type;
        this.label = label;
        this.syncEnabled = syncEnabled;
    }

    public String getName() {
        return name;
    }

    public String getType() {
        return type;
    }

    public String getLabel() {
        return label;
    }

    public boolean isSyncEnabled() {
        return syncEnabled;
    }

    public void setSyncEnabled(boolean syncEnabled) {
        this.syncEnabled = syncEnabled;
    }

    /**
     * Accounts are the same when name and type are.
     */
    @Override
    public boolean equals(Object other) {
        if (!(other instanceof NabAccount)) {
            return false;
        }
        NabAccount account = (NabAccount) other;
        return equal(name, account.name) && equal(type, account.type);
    }

    @Override
    public int hashCode() {
        return (name == null ? 0 : name.hashCode()) * 31 + (type == null ? 0 : type.hashCode());
    }

    private static boolean equal(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(type);
        dest.writeString(label);
        dest.writeInt(syncEnabled ? 1 : 0);
    }

    public static final Parcelable.Creator<NabAccount> CREATOR = new Parcelable.Creator<NabAccount>() {
        @Override
        public NabAccount createFromParcel(Parcel source) {
            return new NabAccount(source.readString(), source.readString(), source.readString(), source.readInt() == 1);
        }

        @Override
        public NabAccount[] newArray(int size) {
            return new NabAccount[size];
        }
    };
}
