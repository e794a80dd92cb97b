package com.minonia.cloudsdk.impl.pdstorage.cloudshare.api.dto;

import android.text.TextUtils;

import java.io.Serializable;

/**
 * The owner (sharer) of a share as the app keeps it: names, e-mail and phone number.
 */
public class User implements Serializable {

    private static final long serialVersionUID = 1L;

    private String mFirstName;
    private String mLastName;
    private String mEmail;
    private String mPhoneNumber;

    public String getFirstName() {
        return mFirstName;
    }

    public void setFirstName(String firstName) {
        mFirstName = firstName;
    }

    public String getLastName() {
        return mLastName;
    }

    public void setLastName(String lastName) {
        mLastName = lastName;
    }

    public String getEmail() {
        return mEmail;
    }

    public void setEmail(String email) {
        mEmail = email;
    }

    public String getPhoneNumber() {
        return mPhoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        mPhoneNumber = phoneNumber;
    }

    /**
     * The name to show for this user: first and last name (through fullNameFormat when it holds
     * format specifiers for the two, joined by a space otherwise); without names the e-mail, then
     * the phone number, then unknownName.
     */
    public String getDisplayedName(String fullNameFormat, String unknownName) {
        boolean hasFirst = !TextUtils.isEmpty(mFirstName);
        boolean hasLast = !TextUtils.isEmpty(mLastName);
        if (hasFirst || hasLast) {
            String first = hasFirst ? mFirstName : "";
            String last = hasLast ? mLastName : "";
            if (fullNameFormat != null && fullNameFormat.indexOf('%') >= 0) {
                return String.format(fullNameFormat, first, last).trim();
            }
            return (first + " " + last).trim();
        }
        if (!TextUtils.isEmpty(mEmail)) {
            return mEmail;
        }
        if (!TextUtils.isEmpty(mPhoneNumber)) {
            return mPhoneNumber;
        }
        return unknownName;
    }
}
