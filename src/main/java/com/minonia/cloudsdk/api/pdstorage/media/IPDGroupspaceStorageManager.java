package com.minonia.cloudsdk.api.pdstorage.media;

import com.minonia.cloudsdk.api.pdbrowsable.IPDBrowsableManager;
import com.minonia.cloudsdk.api.pdstorage.IPDStorageManager;
import com.minonia.cloudsdk.api.pdstorage.IPDStoragePreferences;
import com.minonia.cloudsdk.api.pdstorage.PDStorageManagerException;

import java.util.List;

/**
 * Storage manager for groupspaces: create, list, update, delete, join by invite (link) and
 * manage the members.
 */
public interface IPDGroupspaceStorageManager
        extends IPDStorageManager<IPDGroupspaceKey, IPDGroupspaceItem, IPDMediaKey, IPDStoragePreferences>,
        IPDBrowsableManager<IPDGroupspaceKey, IPDGroupspaceItem> {

    /**
     * Builds a new groupspace item, owned by the user, with the given name and maximum size.
     */
    public IPDGroupspaceItem createItem(String name, long maxSize);

    /**
     * Builds a member item to add to a groupspace.
     */
    public IPDMemberItem createMemberItem(String firstName, String lastName, String eMail, String msisdn,
                                          EPDPermission permission);

    /**
     * Adds the members to the groupspace and sends them the notification message.
     *
     * @return the id of the operation
     */
    public String addMembers(IPDGroupspaceItem item, List<IPDMemberItem> members, String notificationMessage,
                             IPDGroupspaceStorageMembersCallback callback) throws PDStorageManagerException;

    /**
     * Updates the permissions of the members of the groupspace.
     *
     * @return the id of the operation
     */
    public String updateMembers(IPDGroupspaceItem item, List<IPDMemberItem> members,
                                IPDGroupspaceStorageMembersCallback callback) throws PDStorageManagerException;

    /**
     * Removes the members from the groupspace.
     *
     * @return the id of the operation
     */
    public String deleteMembers(IPDGroupspaceItem item, List<IPDMemberItem> members,
                                IPDGroupspaceStorageMembersCallback callback) throws PDStorageManagerException;

    /**
     * Fetches the member list of the groupspace into the item.
     *
     * @return the id of the operation
     */
    public String retrieveMemberList(IPDGroupspaceItem item, IPDGroupspaceStorageMembersCallback callback)
            throws PDStorageManagerException;

    /**
     * Joins the groupspace an invite token (or link) points to.
     *
     * @return the id of the operation
     */
    public String link(String token, IPDGroupspaceStorageCallback callback) throws PDStorageManagerException;

    /**
     * Storage callback of a groupspace operation.
     */
    public interface IPDGroupspaceStorageCallback
            extends IPDStorageManager.IPDStorageCallback<IPDGroupspaceKey, IPDGroupspaceItem> {
    }

    /**
     * Storage callback of an operation on the members of a groupspace.
     */
    public interface IPDGroupspaceStorageMembersCallback
            extends IPDStorageManager.IPDStorageCallback<IPDGroupspaceKey, IPDGroupspaceItem> {
    }
}
