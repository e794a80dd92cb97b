package com.bridato.syncdrive.android.model.mappers;

import com.bridato.syncdrive.android.model.datalayer.api.dvext.user.req.PlaylistDefinitionParameters;
import com.bridato.syncdrive.android.model.gui.description.dto.query.ListQueryDto;
import com.minonia.cloudsdk.utils.QueryDto;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Turns the queries of the screens into the parameters of the cloud services. A list of albums or
 * playlists becomes a query of playlist definitions: the screen's item type becomes the
 * definitions' type (the type the CloudSDK creates such playlists with: "image-video" for gallery
 * albums, "image" for picture albums, "video" for video collections, "music" for playlists), and
 * the page (1-based start item, page size) is kept.
 */
@Singleton
public class QueryMapper {

    static final String TYPE_GALLERY = "image-video";
    static final String TYPE_PICTURE = "image";
    static final String TYPE_VIDEO = "video";
    static final String TYPE_MUSIC = "music";

    @Inject
    public QueryMapper() {
    }

    public PlaylistDefinitionParameters toPlaylistDefinitionParameters(ListQueryDto queryDto) {
        PlaylistDefinitionParameters parameters = new PlaylistDefinitionParameters();
        parameters.setType(toPlaylistType(queryDto.getTypeOfItem()));
        parameters.setStart(Math.max(1, queryDto.getStartItem()));
        parameters.setCount(queryDto.getPageSize());
        return parameters;
    }

    /**
     * @return the playlist definition type of an item type; a type that names no kind of playlist
     *         is passed on as it is, and none (null) asks for all
     */
    static String toPlaylistType(String typeOfItem) {
        if (typeOfItem == null) {
            return "";
        }
        if (QueryDto.TYPE_GALLERY_ALBUMS.equals(typeOfItem) || QueryDto.TYPE_GALLERY_ALBUMS_SELECTED.equals(typeOfItem)) {
            return TYPE_GALLERY;
        }
        if (QueryDto.TYPE_PICTURE_ALBUMS.equals(typeOfItem) || QueryDto.TYPE_PICTURE_ALBUMS_SELECTED.equals(typeOfItem)) {
            return TYPE_PICTURE;
        }
        if (QueryDto.TYPE_COLLECTIONS.equals(typeOfItem) || QueryDto.TYPE_VIDEO_PLAYLIST_SELECTED.equals(typeOfItem)) {
            return TYPE_VIDEO;
        }
        if (QueryDto.TYPE_PLAYLISTS.equals(typeOfItem) || QueryDto.TYPE_SONG_GROUP.equals(typeOfItem)
                || QueryDto.TYPE_SONG_PLAYLIST_SELECTED.equals(typeOfItem)) {
            return TYPE_MUSIC;
        }
        return typeOfItem;
    }
}
