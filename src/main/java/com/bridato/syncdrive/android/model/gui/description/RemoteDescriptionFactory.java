/*
 * Maps cloud responses into the DescriptionItem subclasses the screens list. Playlist definitions
 * become gallery albums or song groups through fillGroup. Share resources are sorted by the
 * CsDtoBuilder type tests into folders, collections or single files, each filled by fillShared.
 * Thumbnail links for shared resources are built from the user's API configuration plus the
 * resource's content token.
 */
package com.bridato.syncdrive.android.model.gui.description;

import com.bridato.syncdrive.android.model.ModelException;
import com.bridato.syncdrive.android.model.configuration.ApiConfigManager;
import com.bridato.syncdrive.android.model.datalayer.api.dvext.user.req.PlaylistDefinition;
import com.bridato.syncdrive.android.model.gui.description.dto.ThumbnailLinkBuilderImpl;
import com.bridato.syncdrive.android.model.gui.description.dto.ThumbnailLinkBuilderImpl$MediaType;
import com.minonia.cloudsdk.impl.pdstorage.cloudshare.api.dto.CsDtoBuilder;
import com.minonia.cloudsdk.impl.pdstorage.cloudshare.api.dto.Link;
import com.minonia.cloudsdk.impl.pdstorage.cloudshare.containers.ShareDescriptionItem;
import com.minonia.cloudsdk.impl.pdstorage.cloudshare.containers.ShareResourceDescriptionItem;
import com.minonia.cloudsdk.utils.DescriptionItem;
import com.minonia.cloudsdk.utils.QueryDto;
import com.minonia.containers.DocumentDescriptionItem;
import com.minonia.containers.FolderDescriptionItem;
import com.minonia.containers.GroupDescriptionItem;
import com.minonia.containers.MovieDescriptionItem;
import com.minonia.containers.PictureAlbumsDescriptionItem;
import com.minonia.containers.PictureDescriptionItem;
import com.minonia.containers.SongDescriptionItem;
import com.minonia.containers.SongGroupsDescriptionItem;
import com.minonia.containers.VideoCollectionsDescriptionItem;
import com.minonia.util.Log;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Turns what the cloud returns (playlist definitions, shared resources) into the description
 * items and thumbnail links the screens show.
 */
@Singleton
public class RemoteDescriptionFactory {

    static final String TAG = "RemoteDescriptionFactory";

    /**
     * Size of the thumbnail links made here, in pixels.
     */
    static final int THUMBNAIL_SIZE = 128;

    /**
     * Supplies the thumbnail server address, path, format, quality and version, and the user's uid
     * and token, for each thumbnail link.
     */
    final ApiConfigManager apiConfigManager;

    final Log log;

    @Inject
    public RemoteDescriptionFactory(ApiConfigManager apiConfigManager, Log log) {
        this.apiConfigManager = apiConfigManager;
        this.log = log;
    }

    /**
     * The album (gallery collection) a playlist definition describes.
     */
    public GroupDescriptionItem createGroupDescriptionItem(PlaylistDefinition definition) {
        GroupDescriptionItem item = new GroupDescriptionItem();
        // Only the adapter type tells an album from a song group here; every other field is filled
        // the same way.
        fillGroup(item, definition, QueryDto.TYPE_GALLERY_ALBUMS);
        return item;
    }

    /**
     * The music playlist a playlist definition describes.
     */
    public SongGroupsDescriptionItem createSongGroupsDescriptionItem(PlaylistDefinition definition) {
        SongGroupsDescriptionItem item = new SongGroupsDescriptionItem();
        fillGroup(item, definition, QueryDto.TYPE_SONG_GROUP);
        return item;
    }

    /**
     * A link to the thumbnail of a shared resource.
     */
    public ThumbnailLinkBuilderImpl createThumbnailLinkBuilder(ShareResourceDescriptionItem item,
            ThumbnailLinkBuilderImpl$MediaType mediaType) {
        // All settings are read from the configuration anew on every call; THUMBNAIL_SIZE is
        // passed twice, once for each of the two size arguments.
        return new ThumbnailLinkBuilderImpl(apiConfigManager.getThumbnailServerUrl(), apiConfigManager.getUserUid(),
                apiConfigManager.getUserToken(), apiConfigManager.getThumbnailPath(), apiConfigManager.getThumbnailFormat(),
                apiConfigManager.getThumbnailQuality(), apiConfigManager.getThumbnailVersion(), item.getContentToken(),
                THUMBNAIL_SIZE, THUMBNAIL_SIZE, mediaType);
    }

    /**
     * A count that is not a number counts as 0.
     */
    private static void fillGroup(DescriptionItem item, PlaylistDefinition definition, String adapterType) {
        item.setGroupUID(definition.getId());
        item.setCollectionName(definition.getName());
        // The definition's name serves both as the collection name and as the file name.
        item.setFileName(definition.getName());
        int count;
        try {
            // parseInt also throws NumberFormatException for null, so a missing count, an empty
            // one or text like 12a all end as 0 elements.
            count = Integer.parseInt(definition.getCount());
        } catch (NumberFormatException e) {
            count = 0;
        }
        item.setNumberOfElements(count);
        item.setCreationDate(definition.getDate());
        item.setAdapterType(adapterType);
    }

    /**
     * The item a resource of a share stands for: a picture, video, song or document (any other
     * file), an album, video collection or playlist, or a folder. It carries the share's uid, the
     * resource's location (its path on the sharer's vault), its content token and its content
     * link.
     *
     * @throws ModelException err_illegalargument for a resource that is no file, folder or
     *                        collection (a contact, a plain link ...)
     */
    public DescriptionItem createDescriptionItem(ShareDescriptionItem share, ShareResourceDescriptionItem resource,
            CsDtoBuilder builder) throws ModelException {
        DescriptionItem item;
        // Order matters: folders are tested first, then the collection kinds, then single media,
        // and isFile last. A resource that also passes isFile but matched an earlier test
        // therefore keeps the more specific type.
        if (CsDtoBuilder.isFolder(resource)) {
            // Folders and collections return straight from their own builders, which call
            // fillShared themselves, so they skip the fillShared call below.
            return createFolderItem(share != null ? share.getContentToken() : null, resource);
        } else if (CsDtoBuilder.isPictureAlbum(resource) || CsDtoBuilder.isVideoPlaylist(resource)
                || CsDtoBuilder.isSongPlaylist(resource) || CsDtoBuilder.isCollection(resource)) {
            // Picture albums, video and song playlists and generic collections all go to
            // createPlaylistItem, which picks the concrete item type again.
            return createPlaylistItem(share != null ? share.getContentToken() : null, resource, builder);
        } else if (CsDtoBuilder.isPicture(resource)) {
            item = new PictureDescriptionItem();
        } else if (CsDtoBuilder.isVideo(resource)) {
            item = new MovieDescriptionItem();
        } else if (CsDtoBuilder.isSong(resource)) {
            item = new SongDescriptionItem();
        } else if (CsDtoBuilder.isFile(resource)) {
            item = new DocumentDescriptionItem();
        } else {
            throw new ModelException("err_illegalargument", "not a file of a share: " + resource.getType(), null);
        }
        // Only the four single-file kinds reach this line; a null share passes null on to
        // fillShared.
        fillShared(item, share != null ? share.getContentToken() : null, resource);
        return item;
    }

    /**
     * A shared folder.
     */
    public DescriptionItem createFolderItem(String shareUid, ShareResourceDescriptionItem resource) {
        FolderDescriptionItem item = new FolderDescriptionItem();
        fillShared(item, shareUid, resource);
        return item;
    }

    /**
     * A shared album (pictures), video collection or music playlist.
     */
    public DescriptionItem createPlaylistItem(String shareUid, ShareResourceDescriptionItem resource,
            CsDtoBuilder builder) {
        GroupDescriptionItem item;
        // Video playlists and song playlists get their own item types; picture albums and any
        // generic collection fall through to PictureAlbumsDescriptionItem.
        if (CsDtoBuilder.isVideoPlaylist(resource)) {
            item = new VideoCollectionsDescriptionItem();
        } else if (CsDtoBuilder.isSongPlaylist(resource)) {
            item = new SongGroupsDescriptionItem();
        } else {
            item = new PictureAlbumsDescriptionItem();
        }
        fillShared(item, shareUid, resource);
        // These are set after fillShared; the count comes straight from the resource, unlike
        // fillGroup, which parses a string.
        item.setCollectionName(resource.getName());
        item.setNumberOfElements(resource.getCount());
        return item;
    }

    private static void fillShared(DescriptionItem item, String shareUid, ShareResourceDescriptionItem resource) {
        item.setFileName(resource.getName());
        // The resource location is stored twice, as the item's id path and as its share location.
        item.setIdPathFile(resource.getLocation());
        item.setShareLocation(resource.getLocation());
        item.setShareUid(shareUid);
        item.setContentToken(resource.getContentToken());
        item.setResourceUid(resource.getUid());
        item.setExtension(resource.getExtension());
        // A negative size is not copied, which leaves whatever size the new item starts with.
        if (resource.getSize() >= 0) {
            item.setSize(resource.getSize());
        }
        item.setCreationDate(resource.getLastModifiedDate());
        if (resource.getLinks() != null) {
            // Only the rel values content and dv are used: content gives the download URL, and dv
            // sets both the dv server and the server. Other links are ignored, and when two links
            // share a rel the later one wins.
            for (Link link : resource.getLinks()) {
                if ("content".equals(link.getRel())) {
                    item.setDownloadUrl(link.getHref());
                } else if ("dv".equals(link.getRel())) {
                    item.setDvServer(link.getHref());
                    item.setServer(link.getHref());
                }
            }
        }
    }
}
