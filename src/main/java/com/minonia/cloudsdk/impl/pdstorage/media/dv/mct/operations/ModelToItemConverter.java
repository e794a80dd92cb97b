/*
 * Turns model objects from the remote storage service (repositories, shares, groupspaces, files,
 * folders and members) into the SDK's item types. Every method is static and keeps no state. Each
 * one builds a new item and copies fields from the model, and for groupspaces also from an
 * existing item passed in. Files get their path from the parent path plus the name, and their URLs
 * from the link whose rel matches. Folders get a path ending in a slash. Members get READWRITE for
 * the permission "contributor" and READONLY for any other value.
 */
package com.minonia.cloudsdk.impl.pdstorage.media.dv.mct.operations;

import android.text.TextUtils;

import com.minonia.cloudsdk.api.CloudSDK;
import com.minonia.cloudsdk.api.EPDItemType;
import com.minonia.cloudsdk.api.pdstorage.PDStorageManagerException;
import com.minonia.cloudsdk.api.pdstorage.StorageInfo;
import com.minonia.cloudsdk.api.pdstorage.media.EPDPermission;
import com.minonia.cloudsdk.api.pdstorage.media.IPDMemberItem;
import com.minonia.cloudsdk.impl.pdstorage.media.PDFileItem;
import com.minonia.cloudsdk.impl.pdstorage.media.PDFileKey;
import com.minonia.cloudsdk.impl.pdstorage.media.PDFolderItem;
import com.minonia.cloudsdk.impl.pdstorage.media.PDFolderKey;
import com.minonia.cloudsdk.impl.pdstorage.media.PDGroupspaceItem;
import com.minonia.cloudsdk.impl.pdstorage.media.PDGroupspaceKey;
import com.minonia.cloudsdk.impl.pdstorage.media.PDMemberItem;
import com.minonia.cloudsdk.impl.pdstorage.media.cs.model.Groupspace;
import com.minonia.cloudsdk.impl.pdstorage.media.cs.model.Member;
import com.minonia.cloudsdk.impl.pdstorage.media.cs.model.Share;
import com.minonia.cloudsdk.impl.pdstorage.media.dv.mct.model.File;
import com.minonia.cloudsdk.impl.pdstorage.media.dv.mct.model.Folder;
import com.minonia.cloudsdk.impl.pdstorage.media.dv.mct.model.Link;
import com.minonia.cloudsdk.impl.pdstorage.media.dv.mct.model.Repository;
import com.minonia.util.Log;

import java.util.ArrayList;
import java.util.List;

public class ModelToItemConverter {

    protected static final String TAG = "ModelToItemConverter";

    /**
     * Joins parent path and name with exactly one slash: parent "/docs" and name "a.txt" give
     * "/docs/a.txt", parent "/docs/" gives the same, and a null or empty parent gives "/a.txt".
     */
    private static String getPath(File file) {
        String parentPath = file.parentPath;
        String name = file.name;
        return ((TextUtils.isEmpty(parentPath)) ? "/" : parentPath + (parentPath.endsWith("/") ? "" : "/")) + name;
    }

    /**
     * Returns the value of the first link whose rel equals the given rel, or null when the file
     * has no links or none match; rel must not be null, since equals is called on it.
     */
    private static String getLinkUrl(File file, String rel) {
        List<Link> links = file.link;
        if (links != null) {
            for (Link link : links) {
                if (rel.equals(link.rel)) {
                    return link.value;
                }
            }
        }
        return null;
    }

    /**
     * Builds a fresh groupspace item for a repository. Name, owner flag, member count, member list
     * and groupspace owner come from temp; maximum size and repository id come from the
     * repository. A null repository gives null.
     */
    public static PDGroupspaceItem convertGroupspace(Log log, PDGroupspaceItem temp, Repository repository) {
        if (repository == null) {
            return null;
        }

        String uuid;

        // A share association uid, when present, becomes both parts of the key; otherwise the path
        // of temp's key is used, and without one no item is built.
        if (repository.shareAssociation != null && repository.shareAssociation.uid != null) {
            // repository of a share
            uuid = repository.shareAssociation.uid;
        } else {
            // repository of a groupspace
            if (temp.getKey().getPath() == null) {
                return null;
            }
            uuid = temp.getKey().getPath();
        }

        PDGroupspaceItem groupspace = new PDGroupspaceItem(new PDGroupspaceKey(uuid, uuid));

        PDGroupspaceKey key = (PDGroupspaceKey) groupspace.getKey();
        // The repository id is set on the key after construction, from the repository's name.
        key.setRepositoryId(repository.name);

        groupspace.setNameEx(temp.getName());
        groupspace.setMaxSizeEx(repository.maxSize);
        groupspace.setOwner(temp.isOwner());
        groupspace.setMemberCount(temp.getMemberCount());

        groupspace.setMemberList(temp.getMemberList());
        groupspace.setGroupspaceOwner(temp.getGroupspaceOwner());

        return groupspace;
    }

    /**
     * Builds a groupspace item from a share: key and name come from the share's uid and name,
     * while repository id and maximum size are carried over from groupspaceItem.
     */
    public static PDGroupspaceItem convertGroupspace(Log log, PDGroupspaceItem groupspaceItem, Share model) {
        PDGroupspaceItem item = new PDGroupspaceItem(new PDGroupspaceKey(model.getUid(), model.getUid()));
        ((PDGroupspaceKey) item.getKey()).setRepositoryId(groupspaceItem.getKey().getRepositoryId());
        item.setNameEx(model.getName());
        item.setMaxSizeEx(groupspaceItem.getMaxSize());

        // If several links have rel "leave", the last one wins, because the loop keeps overwriting
        // the URL.
        if (model.links != null) {
            for (com.minonia.cloudsdk.impl.pdstorage.media.cs.model.Link link : model.links) {
                if ("leave".equals(link.rel)) {
                    item.setLeaveUrl(link.href);
                }
            }
        }

        if (model.owner != null) {
            PDMemberItem owner = new PDMemberItem(model.owner.uid);
            owner.setFirstName(model.owner.firstName);
            owner.setLastName(model.owner.lastName);
            owner.setEmail(model.owner.email);
            owner.setMSISDN(model.owner.phoneNumber);
            item.setGroupspaceOwner(owner);

            // The item is marked as owned when the share owner's uid equals the user id of the
            // current authentication info; the owner uid must be non-null here.
            item.setOwner(model.owner.uid.equals(CloudSDK.getInstance().getAuthenticationManager().getAuthenticationInfo().getUserid()));
        }

        item.setMemberCount(model.totalMemberCount);

        List<IPDMemberItem> memberList;
        // A share without members still gets an empty list rather than null.
        if (model.members == null) {
            memberList = new ArrayList<IPDMemberItem>();
        } else {
            memberList = new ArrayList<IPDMemberItem>(model.members.size());
            for (Member member : model.members) {
                PDMemberItem memberItem = new PDMemberItem(member.uid);
                memberItem.setFirstName(member.firstName);
                memberItem.setLastName(member.lastName);
                memberItem.setEmail(member.email);
                memberItem.setMSISDN(member.phoneNumber);

                // Same mapping as convertMember: only "contributor" gives write access, and any
                // other value, null included, is read-only.
                if ("contributor".equals(member.permissions)) {
                    memberItem.setPermission(EPDPermission.READWRITE);
                } else {
                    memberItem.setPermission(EPDPermission.READONLY);
                }
                memberList.add(memberItem);
            }
        }
        item.setMemberList(memberList);

        return item;
    }

    /**
     * Builds a groupspace item from a groupspace model and always marks it as not owned. The
     * counts are unboxed with intValue, so totalMemberCount, totalResourceCount and owner must be
     * non-null.
     */
    public static PDGroupspaceItem convertGroupspace(Log log, Groupspace model) {
        PDGroupspaceItem item = new PDGroupspaceItem(model.uid);
        item.setOwner(false);
        item.setNameEx(model.name);
        item.setMemberCount(model.totalMemberCount.intValue());
        StorageInfo info = new StorageInfo();
        info.setNbItems(model.totalResourceCount.intValue());
        item.setStorageInfo(info);
        // The owner item's identifier is the first and last name joined by a space, e.g. "Ann" and
        // "Lee" give "Ann Lee".
        PDMemberItem owner = new PDMemberItem(model.owner.firstName + " " + model.owner.lastName);
        owner.setFirstName(model.owner.firstName);
        owner.setLastName(model.owner.lastName);
        owner.setEmail(model.owner.email);
        owner.setMSISDN(model.owner.phoneNumber);
        item.setGroupspaceOwner(owner);
        return item;
    }

    /**
     * The item gets the joined path, the "file" link as its URL, and the size. Its remote path is
     * the "content" link, and all links are kept as alternate content.
     */
    public static PDFileItem convertFile(Log log, PDFileKey pdFileKey, File model) {

        PDFileItem item = new PDFileItem(getPath(model), getLinkUrl(model, "file"), EPDItemType.FILE, model.size);
        item.setAlternateContent(model.link);
        item.setRemotePath(getLinkUrl(model, "content"));
        item.setContentToken(model.contentToken);
        return item;
    }

    /**
     * Unlike convertFile, the key is built from the path and the "content" link, the remote path
     * is the item path itself, and the checksum is also copied.
     */
    public static PDFileItem createCloudFile(File model) {
        PDFileItem item = new PDFileItem(new PDFileKey(getPath(model), getLinkUrl(model, "content")));
        item.setSize(model.size);
        item.setRemotePath(getPath(model));
        item.setContentToken(model.contentToken);
        item.setAlternateContent(model.link);
        item.setChecksum(model.checksum);
        return item;
    }

    public static PDFolderItem convertFolder(Folder model) {
        final String path;
        // A null parent path means the root, and a parent without a trailing slash gets one, so
        // parent "/docs" and name "x" give key path "/docs/x/" with parent "/docs/".
        String parent = model.parentPath == null ? "/" : model.parentPath;
        if (!parent.endsWith("/")) {
            parent += "/";
        }
        path = parent + model.name + "/";

        PDFolderItem folder = new PDFolderItem(new PDFolderKey(path));
        folder.setName(model.name);
        folder.setParentPath(parent);
        folder.setRepository(model.repository);
        folder.setTotalCount((int) model.totalCount);
        return folder;
    }

    /**
     * Maps a member to an item with id, names, email and phone number; "contributor" gives
     * READWRITE, any other permission value READONLY.
     */
    public static IPDMemberItem convertMember(Member model) {
        PDMemberItem item = new PDMemberItem(model.uid);
        item.setFirstName(model.firstName);
        item.setLastName(model.lastName);
        item.setEmail(model.email);
        item.setMSISDN(model.phoneNumber);
        EPDPermission permission = "contributor".equals(model.permissions) ? EPDPermission.READWRITE : EPDPermission.READONLY;
        item.setPermission(permission);
        return item;
    }
}
