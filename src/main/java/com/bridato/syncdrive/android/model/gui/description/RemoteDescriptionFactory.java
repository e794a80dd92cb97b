package com.bridato.syncdrive.android.model.gui.description;

import com.bridato.syncdrive.android.model.configuration.ApiConfigManager;
import com.bridato.syncdrive.android.model.datalayer.api.dvext.user.req.PlaylistDefinition;
import com.bridato.syncdrive.android.model.gui.description.dto.ThumbnailLinkBuilderImpl;
import com.bridato.syncdrive.android.model.gui.description.dto.ThumbnailLinkBuilderImpl$MediaType;
import com.minonia.cloudsdk.impl.pdstorage.cloudshare.containers.ShareResourceDescriptionItem;
import com.minonia.cloudsdk.utils.DescriptionItem;
import com.minonia.cloudsdk.utils.QueryDto;
import com.minonia.containers.GroupDescriptionItem;
import com.minonia.containers.SongGroupsDescriptionItem;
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
        item.setFileName(definition.getName());
        int count;
        try {
            count = Integer.parseInt(definition.getCount());
        } catch (NumberFormatException e) {
            count = 0;
        }
        item.setNumberOfElements(count);
        item.setCreationDate(definition.getDate());
        item.setAdapterType(adapterType);
    }
}
