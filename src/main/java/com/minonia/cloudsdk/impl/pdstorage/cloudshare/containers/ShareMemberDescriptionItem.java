/*
 * Holds one share member's identity, invitation and permission data as plain fields with matching
 * getters and setters, with no checks and no derived values. Every field stays null, or false for
 * the viewed flag, until a setter fills it. getLastModifiedDate always returns null, so a member
 * never supplies a date to code that reads items through AbstractDescriptionItem.
 */
package com.minonia.cloudsdk.impl.pdstorage.cloudshare.containers;

import com.minonia.cloudsdk.utils.AbstractDescriptionItem;

import java.util.Date;

/**
 * One member of a share as the app lists it: who, how invited and with which permissions.
 */
public class ShareMemberDescriptionItem extends AbstractDescriptionItem {

    private static final long serialVersionUID = 1L;

    private String mUid;
    private String mFirstName;
    private String mLastName;
    private String mEmail;
    private String mPhoneNumber;
    /**
     * Status and invite key are stored as given; the class does not check them against each other.
     */
    private String mMembershipStatus;
    private String mInviteKey;
    /**
     * Any string is accepted; nothing here limits it to the two documented values.
     */
    private String mPermissions;
    /**
     * Contact and group ids are separate fields; a member may carry either, both or none, as the
     * setters allow.
     */
    private String mContactId;
    private String mGroupId;
    /**
     * Kept per member, independent of the share's own flag of the same name.
     */
    private boolean mViewedSinceShareLastModified;

    public String getUid() {
        return mUid;
    }

    public void setUid(String uid) {
        mUid = uid;
    }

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

    public String getMembershipStatus() {
        return mMembershipStatus;
    }

    public void setMembershipStatus(String membershipStatus) {
        mMembershipStatus = membershipStatus;
    }

    public String getInviteKey() {
        return mInviteKey;
    }

    public void setInviteKey(String inviteKey) {
        mInviteKey = inviteKey;
    }

    /** "contributor" or "viewer". */
    public String getPermissions() {
        return mPermissions;
    }

    public void setPermissions(String permissions) {
        mPermissions = permissions;
    }

    public String getContactId() {
        return mContactId;
    }

    public void setContactId(String contactId) {
        mContactId = contactId;
    }

    public String getGroupId() {
        return mGroupId;
    }

    public void setGroupId(String groupId) {
        mGroupId = groupId;
    }

    public boolean isViewedSinceShareLastModified() {
        return mViewedSinceShareLastModified;
    }

    public void setViewedSinceShareLastModified(boolean viewed) {
        mViewedSinceShareLastModified = viewed;
    }

    /** A member carries no modification date. */
    @Override
    public Date getLastModifiedDate() {
        return null;
    }
}
