package com.minonia.cloudsdk.impl.pdstorage.cloudshare.containers;

import com.minonia.cloudsdk.impl.pdstorage.cloudshare.api.dto.Link;
import com.minonia.cloudsdk.impl.pdstorage.cloudshare.api.dto.ResourceGroup;
import com.minonia.cloudsdk.utils.AbstractDescriptionItem;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * One resource of a share (a file, folder, playlist, contact, group or link) as the app lists it;
 * as a ResourceGroup it stands for itself alone.
 */
public class ShareResourceDescriptionItem extends AbstractDescriptionItem implements ResourceGroup {

    private static final long serialVersionUID = 1L;

    private String mUid;
    private String mName;
    private String mType;
    private String mSubType;
    private String mMimeType;
    private String mLocation;
    private String mContentToken;
    private String mResourceId;
    private long mSize;
    private Date mLastModifiedDate;
    private List<Link> mLinks = new ArrayList<Link>();

    /** The uid of the resource within its share. */
    public String getUid() {
        return mUid;
    }

    public void setUid(String uid) {
        mUid = uid;
    }

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        mName = name;
    }

    @Override
    public String getType() {
        return mType;
    }

    public void setType(String type) {
        mType = type;
    }

    @Override
    public String getSubType() {
        return mSubType;
    }

    public void setSubType(String subType) {
        mSubType = subType;
    }

    public String getMimeType() {
        return mMimeType;
    }

    public void setMimeType(String mimeType) {
        mMimeType = mimeType;
    }

    /** Where the resource lives (the item's uri when it was shared). */
    public String getLocation() {
        return mLocation;
    }

    public void setLocation(String location) {
        mLocation = location;
    }

    public String getContentToken() {
        return mContentToken;
    }

    public void setContentToken(String contentToken) {
        mContentToken = contentToken;
    }

    /** The resource's own id: a repository path, a contact uri or a repository id. */
    public String getResourceId() {
        return mResourceId;
    }

    public void setResourceId(String resourceId) {
        mResourceId = resourceId;
    }

    public long getSize() {
        return mSize;
    }

    public void setSize(long size) {
        mSize = size;
    }

    @Override
    public Date getLastModifiedDate() {
        return mLastModifiedDate;
    }

    public void setLastModifiedDate(Date lastModifiedDate) {
        mLastModifiedDate = lastModifiedDate;
    }

    /** The resource's links ("thumbnail", "dvx", ...); never null. */
    public List<Link> getLinks() {
        return mLinks;
    }

    public void setLinks(List<Link> links) {
        mLinks = links != null ? links : new ArrayList<Link>();
    }

    /** The extension of the name without the dot, lower case; "" when the name has none. */
    public String getExtension() {
        if (mName == null) {
            return "";
        }
        int dot = mName.lastIndexOf('.');
        return dot >= 0 && dot < mName.length() - 1 ? mName.substring(dot + 1).toLowerCase() : "";
    }

    /** A single resource counts as a group of one. */
    @Override
    public int getCount() {
        return 1;
    }

    /** A single resource is its own sample. */
    @Override
    public ShareResourceDescriptionItem getSample() {
        return this;
    }
}
