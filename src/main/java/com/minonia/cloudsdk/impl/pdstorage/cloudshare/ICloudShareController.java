package com.minonia.cloudsdk.impl.pdstorage.cloudshare;

import android.database.Cursor;

import com.minonia.cloudsdk.api.pdstorage.PDStorageManagerException;
import com.minonia.cloudsdk.api.pdstorage.media.IPDGroupspaceItem;
import com.minonia.cloudsdk.api.pdstorage.media.IPDMemberItem;
import com.minonia.cloudsdk.impl.pdstorage.media.PDGroupspaceItemList;

import java.util.List;

/**
 * The cloud-share operations the groupspace, search and local-browse managers use: groupspace
 * lists and members through the share service, share tokens, and the local share cache. Obtained
 * from CloudShareControllerFactory.
 */
public interface ICloudShareController {

    /**
     * Adds the members to the groupspace's share; the message goes to the new members. True when
     * the service accepted them.
     */
    boolean addMembers(IPDGroupspaceItem item, List<IPDMemberItem> members, String notificationMessage)
            throws PDStorageManagerException;

    /** Removes the members (by uid) from the groupspace's share. True when the service did. */
    boolean removeMembers(IPDGroupspaceItem item, List<IPDMemberItem> members) throws PDStorageManagerException;

    /** All members of the groupspace's share; null when the service gave no answer. */
    List<IPDMemberItem> retrieveMemberList(IPDGroupspaceItem item) throws PDStorageManagerException;

    /** Writes the groupspace's repository, name, size, member count and ownership to the share cache. */
    void updateGroupspace(IPDGroupspaceItem item);

    /**
     * Writes one groupspace share's repository id, name, maximum size, member count (-1 keeps the
     * cached one) and ownership to the share cache. True when a cached share was updated.
     */
    boolean updateShare(String shareId, String repositoryId, String name, long maxSize, long memberCount, boolean owner);

    /** Drops the cached data of one groupspace share. */
    void deleteGroupspaceShareMeta(String shareId);

    /**
     * One page of the shares of a filter ("groupspace"), or the single share shareId when it is
     * not null, as groupspace items; also caches them. cursor continues a previous page; null
     * when there is nothing to list.
     */
    PDGroupspaceItemList getShares(String shareId, boolean mine, String filter, String orderBy, int size,
            String cursor, String nameFilter) throws PDStorageManagerException;

    /** Keeps the share token of the groupspace for later requests made with it. */
    void setToken(IPDGroupspaceItem item, String shareToken);

    /**
     * Reads the groupspace's repository from the vault with the groupspace's own access and
     * takes its maximum size. True when it did.
     */
    boolean repoSyncShare(IPDGroupspaceItem item) throws PDStorageManagerException;

    /** A renewed share token for the given one (the same when it is empty). */
    String refreshShareToken(String shareToken);

    /**
     * The cached shares of a filter ("groupspace"), newest first, optionally only shareUid; the
     * caller closes the cursor. The order argument is not applied.
     */
    Cursor getCache(String order, String filter, String shareUid);
}
