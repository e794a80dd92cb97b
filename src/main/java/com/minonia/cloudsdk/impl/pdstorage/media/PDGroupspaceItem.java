/*
 * Models a groupspace as a contents item that carries its owner, member list and count, size
 * limit, storage info, share token and leave URL. Name and maximum-size changes made through
 * setName and setMaxSize are recorded in a bit mask. Callers can then ask which of the two
 * changed, check isDirty, and call resetDirty once the changes are handled. The Ex setters and all
 * other setters write their fields without touching that mask.
 */
package com.minonia.cloudsdk.impl.pdstorage.media;

import android.text.TextUtils;

import com.minonia.cloudsdk.api.pdstorage.StorageInfo;
import com.minonia.cloudsdk.api.pdstorage.media.IPDGroupspaceItem;
import com.minonia.cloudsdk.api.pdstorage.media.IPDGroupspaceKey;
import com.minonia.cloudsdk.api.pdstorage.media.IPDMemberItem;
import com.minonia.cloudsdk.api.pdstorage.media.IPDRepositoryKey;

import java.util.List;

/**
 * Groupspace implementation
 */
public class PDGroupspaceItem extends BPDContentsItem<IPDGroupspaceKey> implements IPDGroupspaceItem {

    /**
     * Bits OR-ed into mDirtyFlag. For example, a name change followed by a size change leaves 0x01
     * | 0x02 = 0x03, so both nameHasChanged and maxSizeHasChanged report true.
     */
    private static final int DIRTY_FLAG_NAME = 0x01;
    private static final int DIRTY_FLAG_MAXSIZE = 0x02;
    private static final int DIRTY_FLAG_ALL = 0xFFFF;
    private String mShareToken;
    private IPDMemberItem mGroupspaceOwner;
    private boolean mOwner = false;
    private long mMaxSize = 0;
    private long mMemberCount;
    /**
     * Zero means no tracked change since construction or since the last resetDirty.
     */
    private int mDirtyFlag = 0;
    private List<IPDMemberItem> mMemberList;
    private StorageInfo mStorageInfo;
    private String mLeaveUrl;


    @Override
    public String toString() {
        return String.format("<GROUPSPACE> %s", super.toString());
    }

    /**
     * Creates new instance of the PDGroupspaceItem
     *
     * @param key         PDGroupspaceKey
     */
    public PDGroupspaceItem(final IPDGroupspaceKey key) {
        super(key);
    }

    /**
     * Uses the same string as both the key id and the key path.
     */
    public PDGroupspaceItem(final String pKey) {
        super(new PDGroupspaceKey(pKey, pKey));
    }

    @Override
    public IPDMemberItem getGroupspaceOwner() {
        return mGroupspaceOwner;
    }

    public void setGroupspaceOwner(IPDMemberItem pPDOwnerMemberItem) {
        mGroupspaceOwner = pPDOwnerMemberItem;
    }

    @Override
    public boolean isOwner() {
        return mOwner;
    }

    public void setOwner(boolean pIsOwner) {
        mOwner = pIsOwner;
    }

    @Override
    public long getMaxSize() {
        return mMaxSize;
    }

    @Override
    public void setName(final String pName) {
        // Null, empty or unchanged names are ignored, so they neither overwrite the name nor set
        // the dirty bit.
        if (!TextUtils.isEmpty(pName) && !pName.equals(getName())) {
            super.setName(pName);
            mDirtyFlag |= DIRTY_FLAG_NAME;
        }
    }

    /**
     * Sets the name with no empty or equality check and without marking it dirty.
     */
    public void setNameEx(final String pName) {
        super.setName(pName);
    }

    @Override
    public void setMaxSize(final long pMaxSize) {
        // Negative sizes are dropped silently, while zero is accepted. Setting 100 when the limit
        // is 0 stores it and sets bit 0x02; setting 100 again leaves the mask unchanged.
        if (pMaxSize < 0) {
            return;
        }
        if (pMaxSize != mMaxSize) {
            mMaxSize = pMaxSize;
            mDirtyFlag |= DIRTY_FLAG_MAXSIZE;
        }
    }

    public void setMaxSizeEx(final long pMaxSize) {
        mMaxSize = pMaxSize;
    }

    @Override
    public long getMemberCount() {
        return mMemberCount;
    }

    public void setMemberCount(long pMemberCount) {
        mMemberCount = pMemberCount;
    }

    @Override
    public List<IPDMemberItem> getMemberList() {
        return mMemberList;
    }

    public void setMemberList(List<IPDMemberItem> pMemberList) {
        mMemberList = pMemberList;
    }

    /**
     * Does nothing until a list has been set with setMemberList. After that, the member goes into
     * the very list object passed there.
     */
    public void addMember(IPDMemberItem pPDMemberItem) {
        if (null != mMemberList) {
            mMemberList.add(pPDMemberItem);
        }
    }


    @Override
    public StorageInfo getStorageInfo() {
        return mStorageInfo;
    }

    public void setStorageInfo(StorageInfo mStorageInfo) {
        this.mStorageInfo = mStorageInfo;
    }

    public boolean maxSizeHasChanged() {
        return (mDirtyFlag & DIRTY_FLAG_MAXSIZE) == DIRTY_FLAG_MAXSIZE;
    }

    public boolean nameHasChanged() {
        return (mDirtyFlag & DIRTY_FLAG_NAME) == DIRTY_FLAG_NAME;
    }

    public boolean isDirty() {
        return (mDirtyFlag != 0);
    }

    public void resetDirty() {
        mDirtyFlag = 0;
    }

    @Override
    public String getShareToken() {
        return mShareToken;
    }

    public void setShareToken(String pShareToken) {
        mShareToken = pShareToken;
    }

    @Override
    public IPDRepositoryKey getRepositoryKey() {
        // Builds a new repository key on each call from the groupspace key's repository id.
        return new PDRepositoryKey(getKey().getRepositoryId());
    }

    public void setLeaveUrl(String pLeaveUrl) {
        mLeaveUrl = pLeaveUrl;
    }

    public String getLeaveUrl() {
        return mLeaveUrl;
    }
}
