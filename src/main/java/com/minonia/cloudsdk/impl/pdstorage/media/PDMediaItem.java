/*
 * Abstract base for media items that holds common metadata such as URI, version, deletion state
 * and date, size, parent path and two attribute maps. The repository is not stored on the item but
 * read from and written to its key, which must be a PDMediaKey. Fields without setters here are
 * protected, so subclasses and same-package code assign them directly.
 */
package com.minonia.cloudsdk.impl.pdstorage.media;

import com.minonia.cloudsdk.api.pdstorage.media.IPDMediaItem;
import com.minonia.cloudsdk.api.pdstorage.media.IPDMediaKey;

import java.util.Date;
import java.util.Map;

/**
 * Implements media property
 */
public abstract class PDMediaItem<K extends IPDMediaKey> extends BPDContentsItem<K> implements IPDMediaItem<K>{

    protected Map<String, String> mSystemAttributes;
    protected String mUri;
    protected boolean mDeleted;
    protected String mVersion;
    protected String mVersionCreated;
    protected Date mDeletionDate;
    protected long mSize;
    protected String mParentPath;
    protected Map<String, String> mClientAttributes;

    /**
     * Creates new instance of the PDMediaItem
     * @param pKey The key of the media object
     */
    public PDMediaItem(final K pKey) {
        super(pKey);
    }

    /**
     * Creates new instance of the PDMediaItem
     * @param pKey The id of the media object
     */
    public PDMediaItem(final String pKey) {
        super(pKey);
    }

    @Override
    public String getParentPath() {
        return mParentPath;
    }

    @Override
    public String getVersionCreated() {
        return mVersionCreated;
    }

    @Override
    public Map<String, String> getSystemAttributes() {
        return mSystemAttributes;
    }

    @Override
    public Map<String, String> getClientAttributes() {
        return mClientAttributes;
    }

    @Override
    public long getSize() {
        return mSize;
    }

    @Override
    public boolean getDeleted() {
        return mDeleted;
    }

    @Override
    public String getRepository(){
        // The key is cast to PDMediaKey, so a non-null key of another IPDMediaKey type fails with
        // a ClassCastException; a null key yields null.
        return ((PDMediaKey)mKey) != null ? ((PDMediaKey)mKey).getRepository() : null;
    }

    public void setRepository(String pRepository){
        // With a null key the repository value is discarded.
        if(((PDMediaKey)mKey) != null)
        ((PDMediaKey)mKey).setRepository(pRepository);
    }

    @Override
    public String getUri() {
        return mUri;
    }

    @Override
    public String getVersion() {
        return mVersion;
    }

    @Override
    public Date getDeletionDate() {
        return mDeletionDate;
    }

    public void setParentPath(String pParentPath) {
        mParentPath = pParentPath;
    }

    @Override
    public void setClientAttributes(Map<String, String> pClientAttributes) {
        // The map is kept by reference, so later changes the caller makes to it show through
        // getClientAttributes.
        mClientAttributes = pClientAttributes;
    }

    public void setSystemAttributes(Map<String, String> pSystemAttributes) {
        // Stored by reference, like the client attributes.
        mSystemAttributes = pSystemAttributes;
    }
}
