package com.bridato.syncdrive.android.model.gui.fragments;

import com.minonia.cloudsdk.impl.pdstorage.cloudshare.api.dto.CsDtoBuilder;
import com.minonia.cloudsdk.impl.pdstorage.cloudshare.api.dto.ResourceGroup;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Knows the listing types ("adapter_type") of the share screens: the share lists themselves
 * ("SHARE_BY_ME", "SHRE_WITH_ME", "SHARE_UNVIEWED") and the listings of a share's resources,
 * named after the kind of resource and the side of the share ("PICTURE_SHARE_WITH_ME",
 * "SONG_PLAYLIST_SHARE_BY_ME", ...). Grids show pictures and videos, lists the rest.
 */
@Singleton
public class QueryLogicHelper {

    private static final String BY_ME = "_SHARE_BY_ME";
    private static final String WITH_ME = "_SHARE_WITH_ME";

    @Inject
    public QueryLogicHelper() {
    }

    public static boolean isShareListType(String type) {
        return "SHARE_BY_ME".equals(type) || "SHRE_WITH_ME".equals(type) || "SHARE_UNVIEWED".equals(type);
    }

    public static boolean isShareByMeResourceType(String type) {
        return type != null && type.endsWith(BY_ME);
    }

    public static boolean isShareWithMeResourceType(String type) {
        return type != null && type.endsWith(WITH_ME);
    }

    private static boolean isResourceType(String type) {
        return isShareByMeResourceType(type) || isShareWithMeResourceType(type);
    }

    /**
     * Resource listings shown as a grid: pictures, videos, albums and video playlists.
     */
    public static boolean isGridResourceType(String type) {
        if (!isResourceType(type)) {
            return false;
        }
        return type.startsWith("PICTURE") || type.startsWith("VIDEO");
    }

    /**
     * Resource listings shown as a list: documents, songs, folders, song playlists, contacts and
     * groups.
     */
    public static boolean isListResourceType(String type) {
        return isResourceType(type) && !isGridResourceType(type);
    }

    /**
     * Listings whose items the user may select several of.
     */
    public boolean isMultiSelectType(String type) {
        return isResourceType(type);
    }

    /**
     * True when a share's resource belongs in the resource listing of the type.
     */
    public static boolean matchesResourceType(String type, ResourceGroup resource) {
        if (type == null || resource == null) {
            return false;
        }
        if (type.startsWith("PICTURE_ALBUMS") || type.startsWith("PICTURE_WITH_SPECIFIC_ALBUM")
                || type.startsWith("PICTURES_WITH_SPECIFIC_ALBUM")) {
            return CsDtoBuilder.isPictureAlbum(resource) || CsDtoBuilder.isPicture(resource);
        }
        if (type.startsWith("PICTURE")) {
            return CsDtoBuilder.isPicture(resource);
        }
        if (type.startsWith("VIDEO_PLAYLIST") || type.startsWith("VIDEO_WITH_SPECIFIC_PLAYLIST")) {
            return CsDtoBuilder.isVideoPlaylist(resource) || CsDtoBuilder.isVideo(resource);
        }
        if (type.startsWith("VIDEO")) {
            return CsDtoBuilder.isVideo(resource);
        }
        if (type.startsWith("DOCUMENT")) {
            return CsDtoBuilder.isDocument(resource);
        }
        if (type.startsWith("SONG_PLAYLIST") || type.startsWith("SONG_WITH_SPECIFIC_PLAYLIST")) {
            return CsDtoBuilder.isSongPlaylist(resource) || CsDtoBuilder.isSong(resource);
        }
        if (type.startsWith("SONG")) {
            return CsDtoBuilder.isSong(resource);
        }
        if (type.startsWith("FOLDERS") || type.startsWith("FILES_WITH_SPECIFIC_FOLDER")) {
            return CsDtoBuilder.isFolder(resource) || CsDtoBuilder.isFile(resource);
        }
        if (type.startsWith("CONTACTS")) {
            return CsDtoBuilder.isContact(resource);
        }
        if (type.startsWith("GROUPS")) {
            return CsDtoBuilder.isContactGroup(resource);
        }
        return true;
    }
}
