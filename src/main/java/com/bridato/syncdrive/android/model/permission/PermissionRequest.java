/*
 * Holds one permission request (code, title, message and permission names) and implements
 * Parcelable so it can travel in a Bundle or Intent. Equality and hashing ignore the order of
 * permissions by comparing sorted copies. toBuilder copies a request into
 * PermissionRequest$Builder, which PermissionManager uses to put in its own code.
 */
package com.bridato.syncdrive.android.model.permission;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PermissionRequest implements Parcelable
{
    private int requestCode;

    private String title;

    private String message;

    private String[] permissions;

    /**
     * Parcel uses this to rebuild requests through the Parcel constructor.
     */
    public static final Creator CREATOR = new Creator()
    {
        public PermissionRequest createFromParcel(Parcel parcel)
        {
            return new PermissionRequest(parcel);
        }

        public PermissionRequest[] newArray(int size)
        {
            return new PermissionRequest[size];
        }
    };

    /**
     * Reads fields in the order writeToParcel writes them: code, title, message, then the array.
     */
    public PermissionRequest(Parcel parcel) {
        this.requestCode = parcel.readInt();
        this.title = parcel.readString();
        this.message = parcel.readString();
        this.permissions = parcel.createStringArray();
    }

    public final void setRequestCode(int requestCode)
    {
        this.requestCode = requestCode;
    }

    public final int getRequestCode() {
        return this.requestCode;
    }

    public final String getTitle()
    {
        return this.title;
    }

    public final String getMessage()
    {
        return this.message;
    }

    /**
     * Returns the stored array itself, so a caller's changes to it show up in this request.
     */
    public final String[] getPermissions()
    {
        return this.permissions;
    }

    /**
     * Keeps the permissions array as passed, without copying it.
     */
    public PermissionRequest(int requestCode, String title, String message, String... permissions)
    {
        this.requestCode = requestCode;
        this.title = title;
        this.message = message;
        this.permissions = permissions;
    }


    /**
     * The builder drops duplicate permissions, so a request built back from it can be shorter than
     * this one.
     */
    public final PermissionRequest$Builder toBuilder()
    {
        return new PermissionRequest$Builder(this.requestCode)
                .addPermissions(this.permissions).setTitle(this.title)
                .setMessage(this.message);
    }

    /**
     * A null title or message is left out of the list. permissions must be non-null with no null
     * entries, or this throws. The permissions are hashed in sorted order, as equals compares
     * them.
     */
    @Override
    public int hashCode() {
        List<Integer> hashes = new ArrayList();
        hashes.add(Integer.valueOf(this.requestCode));
        if(this.title != null) {
            hashes.add(Integer.valueOf(this.title.hashCode()));
        }

        if(this.message != null) {
            hashes.add(Integer.valueOf(this.message.hashCode()));
        }

        String[] sortedPermissions = this.getSortedPermissions();
        for(int i = 0; i < sortedPermissions.length; ++i) {
            hashes.add(Integer.valueOf(sortedPermissions[i].hashCode()));
        }

        return Arrays.hashCode(hashes.toArray(new Integer[hashes.size()]));
    }

    @Override
    public boolean equals(Object other)
    {
        boolean isEqual = false;
        if(other != null && other instanceof PermissionRequest) {
            PermissionRequest otherRequest = (PermissionRequest)other;
            // Null titles or messages match only each other, and permissions are compared as
            // sorted copies.
            if(this.requestCode == otherRequest.requestCode && objectsEqual(this.title, otherRequest.title) && objectsEqual(this.message, otherRequest.message) && Arrays.deepEquals(this.getSortedPermissions(), otherRequest.getSortedPermissions())) {
                isEqual = true;
            }
        }

        return isEqual;
    }

    /**
     * Sorts a copy, so the stored order that is sent to the system stays as built.
     */
    private String[] getSortedPermissions() {
        String[] sortedPermissions = (String[])Arrays.copyOf(this.permissions, this.permissions.length);
        Arrays.sort(sortedPermissions);
        return sortedPermissions;
    }

    private static boolean objectsEqual(Object obj1, Object obj2) {
        // Asks the non-null side's equals; two nulls count as equal.
        return obj1 != null?obj1.equals(obj2):(obj2 != null?obj2.equals(obj1):true);
    }

    @Override
    public int describeContents()
    {
        // No file descriptors are written, so no content flags are set.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags)
    {
        parcel.writeInt(this.requestCode);
        parcel.writeString(this.title);
        parcel.writeString(this.message);
        parcel.writeStringArray(this.permissions);
    }
}
