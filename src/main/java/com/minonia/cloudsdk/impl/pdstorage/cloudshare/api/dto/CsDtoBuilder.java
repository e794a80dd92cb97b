/*
 * Converts the service's Share, Resource and Member models into ShareDescriptionItem,
 * ShareResourceDescriptionItem and ShareMemberDescriptionItem. Fields are copied one by one, and
 * vector entries of the wrong class are skipped. In the other direction, getType and getSubType
 * classify an app item into the strings used when sharing it. The static predicates test a
 * ResourceGroup against those same strings, ignoring case. Unqualified User, Link,
 * ResourceSummaryGroup and ResourceGroup are this package's own classes; the service's classes are
 * written with their full package.
 */
package com.minonia.cloudsdk.impl.pdstorage.cloudshare.api.dto;

import android.text.TextUtils;

import com.bridato.lcc.cs.model.Member;
import com.bridato.lcc.cs.model.Resource;
import com.bridato.lcc.cs.model.Share;
import com.minonia.cloudsdk.impl.pdstorage.cloudshare.containers.ContactsDescriptionItem;
import com.minonia.cloudsdk.impl.pdstorage.cloudshare.containers.GroupsDescriptionItem;
import com.minonia.cloudsdk.impl.pdstorage.cloudshare.containers.ReferralDescriptionItem;
import com.minonia.cloudsdk.impl.pdstorage.cloudshare.containers.ShareDescriptionItem;
import com.minonia.cloudsdk.impl.pdstorage.cloudshare.containers.ShareMemberDescriptionItem;
import com.minonia.cloudsdk.impl.pdstorage.cloudshare.containers.ShareResourceDescriptionItem;
import com.minonia.cloudsdk.utils.DescriptionItem;
import com.minonia.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Turns the cloud-share service's models into the app's share items, and says which resource type
 * and subtype an item is shared under. Types: file, folder, playlist, collection, link, contact,
 * contactGroup, repo; subtypes: picture, video, song, document.
 */
public class CsDtoBuilder {

    private static final String TAG = "CsDtoBuilder";

    /**
     * Type strings shared by getType and the predicates; is() compares them ignoring case.
     */
    public static final String TYPE_FILE = "file";
    public static final String TYPE_FOLDER = "folder";
    public static final String TYPE_PLAYLIST = "playlist";
    public static final String TYPE_COLLECTION = "collection";
    public static final String TYPE_LINK = "link";
    public static final String TYPE_CONTACT = "contact";
    public static final String TYPE_CONTACT_GROUP = "contactGroup";
    public static final String TYPE_REPOSITORY = "repo";

    /**
     * Subtype strings returned by getSubType and tested by the predicates.
     */
    public static final String SUBTYPE_PICTURE = "image";
    public static final String SUBTYPE_VIDEO = "video";
    public static final String SUBTYPE_SONG = "song";
    public static final String SUBTYPE_DOCUMENT = "document";

    private final Log mLog;

    public CsDtoBuilder(Log log) {
        mLog = log;
    }

    /**
     * The share with its sharer (the owner when no sharer is named), members, resources, summary
     * groups and links; null for null.
     */
    public ShareDescriptionItem build(Share share) {
        if (share == null) {
            return null;
        }
        ShareDescriptionItem item = new ShareDescriptionItem();
        // The share uid becomes the item's content token.
        item.setContentToken(share.getUid());
        item.setName(share.getName());
        item.setVisibility(share.getVisibility());
        // Counts are copied only when present; otherwise the item keeps its defaults.
        if (share.getExpiresIn() != null) {
            item.setExpiresIn(share.getExpiresIn().intValue());
        }
        if (share.getTotalMemberCount() != null) {
            item.setTotalMemberCount(share.getTotalMemberCount().intValue());
        }
        if (share.getTotalResourceCount() != null) {
            item.setTotalResourceCount(share.getTotalResourceCount().intValue());
        }
        item.setExpirationDate(share.getExpirationDate());
        item.setCreationDate(share.getCreationDate());
        item.setLastModifiedDate(share.getLastModifiedDate());
        item.setInboundLastModifiedDate(share.getInboundLastModifiedDate());
        // A missing viewed flag reads as false.
        item.setViewedSinceShareLastModified(Boolean.TRUE.equals(share.isViewedSinceShareLastModified()));
        // The sharer wins, with the owner as fallback and null when neither is sent; toUser copies
        // only names, email and phone.
        item.setSharer(toUser(share.getSharer() != null ? share.getSharer() : share.getOwner()));

        List<ShareMemberDescriptionItem> members = new ArrayList<ShareMemberDescriptionItem>();
        for (Object member : share.getMembers()) {
            if (member instanceof Member) {
                members.add(build((Member) member));
            }
        }
        item.setMember(members);

        List<ShareResourceDescriptionItem> resources = new ArrayList<ShareResourceDescriptionItem>();
        // Resources with neither uid nor type are dropped here, because build(Resource) returns
        // null for them.
        for (Object resource : share.getResources()) {
            if (resource instanceof Resource) {
                ShareResourceDescriptionItem resourceItem = build((Resource) resource);
                if (resourceItem != null) {
                    resources.add(resourceItem);
                }
            }
        }
        item.setResources(resources);

        List<ResourceSummaryGroup> groups = new ArrayList<ResourceSummaryGroup>();
        for (Object group : share.getResourceSummaryGroup()) {
            if (group instanceof com.bridato.lcc.cs.model.ResourceSummaryGroup) {
                com.bridato.lcc.cs.model.ResourceSummaryGroup model = (com.bridato.lcc.cs.model.ResourceSummaryGroup) group;
                ResourceSummaryGroup summary = new ResourceSummaryGroup();
                summary.setType(model.getType());
                summary.setSubType(model.getSubType());
                // A missing count becomes 0. The sample is null when the service sent none, or
                // when it has neither uid nor type.
                summary.setCount(model.getCount() != null ? model.getCount().intValue() : 0);
                summary.setSample(build(model.getSample()));
                groups.add(summary);
            }
        }
        item.setResourcesSummaryGroup(groups);

        item.setLinks(toLinks(share.getLinks()));
        return item;
    }

    /**
     * The resource as a list item; null for null or for a resource with neither uid nor type.
     */
    public ShareResourceDescriptionItem build(Resource resource) {
        // A resource with a uid but no type, or a type but no uid, is kept; only one missing both
        // is dropped.
        if (resource == null || (resource.getUid() == null && resource.getType() == null)) {
            return null;
        }
        ShareResourceDescriptionItem item = new ShareResourceDescriptionItem();
        item.setUid(resource.getUid());
        item.setName(resource.getName());
        item.setType(resource.getType());
        item.setSubType(resource.getSubType());
        item.setMimeType(resource.getMimeType());
        item.setResourceId(resource.getResourceId());
        item.setLocation(resource.getLocation());
        item.setContentToken(resource.getContentToken());
        // Size is copied only when present.
        if (resource.getSize() != null) {
            item.setSize(resource.getSize().longValue());
        }
        item.setLastModifiedDate(resource.getLastModifiedDate());
        item.setLinks(toLinks(resource.getLinks()));
        return item;
    }

    private ShareMemberDescriptionItem build(Member member) {
        ShareMemberDescriptionItem item = new ShareMemberDescriptionItem();
        item.setUid(member.getUid());
        item.setFirstName(member.getFirstName());
        item.setLastName(member.getLastName());
        item.setEmail(member.getEmail());
        item.setPhoneNumber(member.getPhoneNumber());
        item.setMembershipStatus(member.getMembershipStatus());
        item.setInviteKey(member.getInviteKey());
        // Permissions keep the service's string as is.
        item.setPermissions(member.getPermissions());
        item.setContactId(member.getContactId());
        item.setGroupId(member.getGroupId());
        item.setViewedSinceShareLastModified(Boolean.TRUE.equals(member.isViewedSinceShareLastModified()));
        return item;
    }

    private static User toUser(com.bridato.lcc.cs.model.User model) {
        // A null owner or sharer gives a null user.
        if (model == null) {
            return null;
        }
        User user = new User();
        user.setFirstName(model.getFirstName());
        user.setLastName(model.getLastName());
        user.setEmail(model.getEmail());
        user.setPhoneNumber(model.getPhoneNumber());
        return user;
    }

    private static List<Link> toLinks(java.util.Vector models) {
        List<Link> links = new ArrayList<Link>();
        // Keeps the service's order; an empty vector gives an empty list.
        for (Object model : models) {
            if (model instanceof com.bridato.lcc.cs.model.Link) {
                com.bridato.lcc.cs.model.Link link = (com.bridato.lcc.cs.model.Link) model;
                links.add(new Link(link.getRel(), link.getHref()));
            }
        }
        return links;
    }

    /**
     * The resource type an item is shared under: contact, contactGroup, a referral's own type
     * (link by default), file for an item with a mime type, playlist for a named collection,
     * folder otherwise.
     */
    public String getType(DescriptionItem item) {
        String type;
        // Order matters. Contact, group and referral items are typed by class before their mime
        // type is looked at, and among the rest the mime type beats the collection name. An item
        // with mime "image/jpeg" and a collection name is a file.
        if (item instanceof ContactsDescriptionItem) {
            type = TYPE_CONTACT;
        } else if (item instanceof GroupsDescriptionItem) {
            type = TYPE_CONTACT_GROUP;
        } else if (item instanceof ReferralDescriptionItem) {
            type = ((ReferralDescriptionItem) item).getType();
            // A referral with a null or empty type is shared as a link.
            if (TextUtils.isEmpty(type)) {
                type = TYPE_LINK;
            }
        } else if (!TextUtils.isEmpty(item.getMimeType())) {
            type = TYPE_FILE;
        } else if (!TextUtils.isEmpty(item.getCollectionName())) {
            type = TYPE_PLAYLIST;
        } else {
            type = TYPE_FOLDER;
        }
        mLog.d(TAG, "getType: ", type);
        return type;
    }

    /**
     * The subtype: from the mime type for a file (picture, video, song, else document), from the
     * item's file type for a playlist or folder (picture, video, song), null otherwise.
     */
    public String getSubType(DescriptionItem item) {
        String mime = item.getMimeType();
        // A mime type, when present, decides: "audio/mpeg" gives song and "application/pdf" gives
        // document. So an item typed file by getType always gets a subtype.
        if (!TextUtils.isEmpty(mime)) {
            if (mime.startsWith("image/")) {
                return SUBTYPE_PICTURE;
            } else if (mime.startsWith("video/")) {
                return SUBTYPE_VIDEO;
            } else if (mime.startsWith("audio/")) {
                return SUBTYPE_SONG;
            }
            return SUBTYPE_DOCUMENT;
        }
        // Without a mime type, the file type is upper-cased and searched for keywords in the order
        // picture, video, song. "Photos" gives picture and "Music Video" gives video. No keyword
        // or no file type gives null.
        String fileType = item.getFileType() != null ? item.getFileType().toUpperCase() : "";
        if (fileType.contains("PICTURE") || fileType.contains("GALLERY") || fileType.contains("PHOTO")) {
            return SUBTYPE_PICTURE;
        } else if (fileType.contains("VIDEO") || fileType.contains("MOVIE")) {
            return SUBTYPE_VIDEO;
        } else if (fileType.contains("SONG") || fileType.contains("MUSIC")) {
            return SUBTYPE_SONG;
        }
        return null;
    }

    private static boolean is(ResourceGroup group, String type, String subType) {
        // A null group never matches. A null subType accepts any subtype, including none: a group
        // of type "FILE" and subtype "Image" passes both isFile and isPicture.
        return group != null && type.equalsIgnoreCase(group.getType())
                && (subType == null || subType.equalsIgnoreCase(group.getSubType()));
    }

    /** Any file. */
    public static boolean isFile(ResourceGroup group) {
        return is(group, TYPE_FILE, null);
    }

    public static boolean isPicture(ResourceGroup group) {
        return is(group, TYPE_FILE, SUBTYPE_PICTURE);
    }

    public static boolean isVideo(ResourceGroup group) {
        return is(group, TYPE_FILE, SUBTYPE_VIDEO);
    }

    public static boolean isSong(ResourceGroup group) {
        return is(group, TYPE_FILE, SUBTYPE_SONG);
    }

    public static boolean isDocument(ResourceGroup group) {
        return is(group, TYPE_FILE, SUBTYPE_DOCUMENT);
    }

    /** A picture, shown by its thumbnail (the visual item without the play overlay). */
    public static boolean isVideoItem(ResourceGroup group) {
        return isPicture(group);
    }

    /** A video, shown by its thumbnail with the play overlay (as isPlaylistWithOverlay). */
    public static boolean isVideoItemWithOverlay(ResourceGroup group) {
        return isVideo(group);
    }

    public static boolean isFolder(ResourceGroup group) {
        // Matches any folder, photo and music folders included.
        return is(group, TYPE_FOLDER, null);
    }

    public static boolean isPhotoFolder(ResourceGroup group) {
        return is(group, TYPE_FOLDER, SUBTYPE_PICTURE);
    }

    public static boolean isMusicFolder(ResourceGroup group) {
        return is(group, TYPE_FOLDER, SUBTYPE_SONG);
    }

    /** A picture album or song playlist. */
    public static boolean isPlaylist(ResourceGroup group) {
        // A playlist with subtype "video" passes isPlaylistWithOverlay and isVideoPlaylist but not
        // this; a playlist with no subtype passes.
        return is(group, TYPE_PLAYLIST, null) && !isPlaylistWithOverlay(group);
    }

    /** A video playlist, shown with the play badge. */
    public static boolean isPlaylistWithOverlay(ResourceGroup group) {
        return is(group, TYPE_PLAYLIST, SUBTYPE_VIDEO);
    }

    public static boolean isPictureAlbum(ResourceGroup group) {
        return is(group, TYPE_PLAYLIST, SUBTYPE_PICTURE);
    }

    public static boolean isVideoPlaylist(ResourceGroup group) {
        return is(group, TYPE_PLAYLIST, SUBTYPE_VIDEO);
    }

    public static boolean isSongPlaylist(ResourceGroup group) {
        return is(group, TYPE_PLAYLIST, SUBTYPE_SONG);
    }

    public static boolean isCollection(ResourceGroup group) {
        // Collections, links, contacts and contact groups are tested by type alone, whatever their
        // subtype.
        return is(group, TYPE_COLLECTION, null);
    }

    public static boolean isPlainLink(ResourceGroup group) {
        return is(group, TYPE_LINK, null);
    }

    public static boolean isContact(ResourceGroup group) {
        return is(group, TYPE_CONTACT, null);
    }

    public static boolean isContactGroup(ResourceGroup group) {
        return is(group, TYPE_CONTACT_GROUP, null);
    }
}
