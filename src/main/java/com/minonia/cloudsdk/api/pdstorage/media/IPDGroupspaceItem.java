package com.minonia.cloudsdk.api.pdstorage.media;

import com.minonia.cloudsdk.api.IPDItem;
import com.minonia.cloudsdk.api.pdstorage.StorageInfo;

import java.util.List;

/**
 * A groupspace: a repository shared by its owner with other members.
 */
public interface IPDGroupspaceItem extends IPDItem<IPDGroupspaceKey> {

    /**
     * The share id of the groupspace.
     */
    public String getId();

    public IPDMemberItem getGroupspaceOwner();

    /**
     * Whether the signed-in user owns the groupspace.
     */
    public boolean isOwner();

    public long getMaxSize();

    public void setMaxSize(long maxSize);

    public long getMemberCount();

    public List<IPDMemberItem> getMemberList();

    public StorageInfo getStorageInfo();

    /**
     * Token to send with the requests to the groupspace repository.
     */
    public String getShareToken();

    public IPDRepositoryKey getRepositoryKey();
}
