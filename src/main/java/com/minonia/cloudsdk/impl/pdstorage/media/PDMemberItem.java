/*
 * Describes a member by first and last name, email, MSISDN and permission, with the uid taken from
 * the inherited mId field. Equality and hashing use only uid, email and MSISDN. Two members
 * differing just in name or permission are therefore equal and hash alike, which matters when they
 * sit in sets or are matched in member lists.
 */
package com.minonia.cloudsdk.impl.pdstorage.media;

import com.minonia.cloudsdk.api.pdstorage.media.EPDPermission;
import com.minonia.cloudsdk.api.pdstorage.media.IPDMemberItem;
import com.minonia.cloudsdk.api.pdstorage.media.IPDMemberKey;
import com.minonia.cloudsdk.impl.api.PDItem;

/**
 * Member item implementation
 */
public class PDMemberItem extends PDItem<IPDMemberKey> implements IPDMemberItem {

    protected String mEmail;
    protected String mFirstName;
    protected String mLastName;
    protected String mMsisdn;
    protected EPDPermission mPermission;


    @Override
    public String toString() {
        return String.format("<PDMemberItem> %s firstname=%s lastname=%s email=%s msisdn=%s permission=%s", super.toString(), mFirstName, mLastName, mEmail, mMsisdn, mPermission);
    }

    /**
     * Creates new instance of the PDMemberItem
     *
     * @param key         PDMemberKey
     */
    public PDMemberItem(IPDMemberKey key) {
        super(key);
    }

    /**
    * Creates new instance of the PDMemberItem
    *
    * @param pKey The member id
    */
    public PDMemberItem(String pKey){
        super(pKey);
    }

    /**
     * Returns the inherited mId field rather than reading anything from the key.
     */
    @Override
    public String getUid() {
        return mId;
    }

    @Override
    public String getFirstName() {
        return mFirstName;
    }

    public void setFirstName(String pFirstName) {
        mFirstName = pFirstName;
    }

    @Override
    public String getLastName() {
        return mLastName;
    }

    public void setLastName(String pLastName) {
        mLastName = pLastName;
    }

    @Override
    public String getEmail() {
        return mEmail;
    }

    public void setEmail(String pEmail) {
        mEmail = pEmail;
    }

    @Override
    public String getMSISDN() {
        return mMsisdn;
    }

    public void setMSISDN(String pMsisdn) {
        mMsisdn = pMsisdn;
    }

    @Override
    public EPDPermission getPermission() {
        return mPermission;
    }

    @Override
    public void setPermission(EPDPermission pType) {
        mPermission = pType;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // An exact class match is required, so an instance of a subclass never equals a plain
        // PDMemberItem.
        if (o == null || getClass() != o.getClass()) return false;

        PDMemberItem item = (PDMemberItem) o;

        // Each field comparison treats two nulls as equal and a null against a non-null as
        // unequal.
        if (getUid() != null ? !getUid().equals(item.getUid()) : item.getUid() != null) return false;
        if (mEmail != null ? !mEmail.equals(item.mEmail) : item.mEmail != null) return false;
        if (mMsisdn != null ? !mMsisdn.equals(item.mMsisdn) : item.mMsisdn != null) return false;
        return true;
    }

    @Override
    public int hashCode() {
        // Combines the same three fields as equals, with null counting as 0. For example, all-null
        // fields give 31 * (31 * 0 + 0) + 0 = 0.
        int result = getUid() != null ? getUid().hashCode() : 0;
        result = 31 * result + (mEmail != null ? mEmail.hashCode() : 0);
        result = 31 * result + (mMsisdn != null ? mMsisdn.hashCode() : 0);
        return result;
    }
}
