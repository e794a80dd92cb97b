/*
 * Declares the group-space sharing operations: refreshing share tokens, leaving, linking,
 * retrieving, renaming, updating members and deleting a share. Every method takes an IAccessInfo,
 * and three of them also accept an IPDStorageCallback typed by IPDGroupspaceKey and
 * IPDGroupspaceItem.
 */
package com.minonia.cloudsdk.impl.pdstorage;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.minonia.cloudsdk.api.authentication.IAccessInfo;
import com.minonia.cloudsdk.api.pdstorage.IPDStorageManager;
import com.minonia.cloudsdk.api.pdstorage.PDStorageManagerException;
import com.minonia.cloudsdk.api.pdstorage.media.IPDGroupspaceItem;
import com.minonia.cloudsdk.api.pdstorage.media.IPDGroupspaceKey;
import com.minonia.cloudsdk.api.pdstorage.media.IPDMemberItem;
import com.minonia.cloudsdk.impl.pdstorage.media.PDGroupspaceItem;
import com.minonia.cloudsdk.impl.pdstorage.media.PDGroupspaceKey;
import com.minonia.cloudsdk.impl.pdstorage.media.PDGroupspaceLinkKey;
import com.minonia.cloudsdk.impl.pdstorage.media.cs.model.ShareAuth;

import java.util.List;

public interface IPDCloudShareController {

    /**
     * Takes a non-null list of groupspace items and returns a list of ShareAuth entries.
     */
    List<ShareAuth> refreshGroupspaceTokens(
            @NonNull List<IPDGroupspaceItem> groupspaceItems, IAccessInfo accessInfo) ;

    IPDGroupspaceItem leave(PDGroupspaceKey groupspaceKey,
                            IAccessInfo accessInfo) ;

    /**
     * The only method in this interface that declares PDStorageManagerException, and both the
     * groupspace item and the member list must be non-null.
     */
    boolean updateShareMembers(@NonNull IPDGroupspaceItem groupspaceItem,
                               @NonNull List<IPDMemberItem> memberItems,
                               IAccessInfo accessInfo) throws PDStorageManagerException;

    /**
     * The callback may be null but the result is marked non-null, so an implementation must return
     * an item even when no callback is given.
     */
    @NonNull
    IPDGroupspaceItem retrieveGroupspace(@NonNull PDGroupspaceKey groupspaceKey,
                                         @Nullable IPDStorageManager.IPDStorageCallback<IPDGroupspaceKey,
                                                 IPDGroupspaceItem> callback,
                                         IAccessInfo accessInfo) ;

    IPDGroupspaceItem link(@NonNull PDGroupspaceLinkKey groupSpaceLinkKey,
                           IAccessInfo accessInfo) ;

    /**
     * Takes the concrete PDGroupspaceItem rather than the interface, with the same contract as
     * retrieveGroupspace: the callback may be null and the result may not.
     */
    @NonNull
    IPDGroupspaceItem renameGroupspace(@NonNull PDGroupspaceItem groupspaceItem,
                                       @Nullable IPDStorageManager.IPDStorageCallback<IPDGroupspaceKey,
                                               IPDGroupspaceItem> callback,
                                       IAccessInfo accessInfo) ;

    /**
     * Identifies the share by a repository id string and returns nothing, so in this signature the
     * callback is the only way to report the outcome.
     */
    void deleteShare(final String repositoryId,
                     IPDStorageManager.IPDStorageCallback<IPDGroupspaceKey,
                             IPDGroupspaceItem> callback,
                     final IAccessInfo accessInfo);

}
