/*
 * Abstract base for stored items that holds the shared fields: id, display name, share flag,
 * owner, timestamps and a typed key. Both constructors start the item unshared, with the name
 * equal to the id. The setters for name, share flag and dates change the object in place.
 */
package com.minonia.cloudsdk.impl.api;

import com.minonia.cloudsdk.api.IPDItem;
import com.minonia.cloudsdk.api.IPDKey;

import java.io.Serializable;

public abstract class PDItem<K extends IPDKey> implements IPDItem<K>, Serializable {

    protected String mId;
    protected String mName;
    protected boolean mShared;
    /**
     * This class has no setter for it, so only subclasses can set the owner, through this
     * protected field.
     */
    protected String mOwner;
    /**
     * Both timestamps are 0 until setCreationDate or setLastModifiedDate is called.
     */
    private long mCreationDate;
    private long mLastModifiedDate;
    protected K mKey;

    protected PDItem(final String id) {
        mShared = false;
        mId = id;
        mName = mId;
    }

    /**
     * The id is taken only from a PDKey. For any other IPDKey type, the id and name stay null
     * while the key is stored. A null key leaves the id, name and key all null.
     */
    protected PDItem(final K key) {
        mShared = false;
        if (key != null){
            if (key instanceof PDKey) {
                mId = ((PDKey) key).getId();
            }
            mName = mId;
            mKey = key;
        }
    }

    @Override
    public String toString() {
        return String.format("id=%s name=%s", mId, mName); //$NON-NLS-1$
    }

    public String getId(){
        return mId;
    }

    @Override
    public String getName() {
        return mName;
    }

    @Override
    public boolean isShareItem() {
        return mShared;
    }

    @Override
    public String getOwner(){
        return mOwner;
    }

    @Override
    public K getKey() {
        return mKey;
    }

    @Override
    public void setShareItem(boolean isShared) {
        mShared = isShared;

    }

    @Override
    public void setName(String name) {
        mName = name;

    }

    @Override
    public long getCreationDate() {
        return mCreationDate;
    }

    @Override
    public long getLastModifiedDate() {
        return mLastModifiedDate;
    }

    public void setCreationDate(final long creationDate) {
        mCreationDate = creationDate;
    }

    public void setLastModifiedDate(final long lastModifiedDate) {
        mLastModifiedDate = lastModifiedDate;
    }

}
