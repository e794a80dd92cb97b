package com.minonia.cloudsdk.utils;

/**
 * 
 * QueryDto class is for query types we use to model search and browse query
 * search for UI
 *
 */
public class QueryDto {
    /********************************************************************************************
     * QUERY TYPES
     ********************************************************************************************/

    /**
     * Query type TYPE_ALL for search family
     */
    public static final String TYPE_ALL = "ALL";

    /**
     * Query type TYPE_PICTURE_SHARE_WITH_ME for pictures shared with me.
     */
    public static final String TYPE_PICTURE_SHARE_WITH_ME = "PICTURE_SHARE_WITH_ME";

    /**
     * Query type TYPE_PICTURE_SHARE_BY_ME for pictures shared by me.
     */
    public static final String TYPE_PICTURE_SHARE_BY_ME = "PICTURE_SHARE_BY_ME";

    /**
     * Query type TYPE_PICTURE_ALBUMS_SHARE_WITH_ME for picture albums shared with me.
     */
    public static final String TYPE_PICTURE_ALBUMS_SHARE_WITH_ME = "PICTURE_ALBUMS_SHARE_WITH_ME";

    /**
     * Query type TYPE_PICTURE_ALBUMS_SHARE_BY_ME for picture albums shared by me.
     */
    public static final String TYPE_PICTURE_ALBUMS_SHARE_BY_ME = "PICTURE_ALBUMS_SHARE_BY_ME";

    /**
     * Query type TYPE_PICTURE_SELECTED for browse selected.
     */
    public static final String TYPE_PICTURE_SELECTED = "PICTURE_SELECTED";

    /**
     * Query type TYPE_VIDEO_SELECTED for browse selected.
     */
    public static final String TYPE_VIDEO_SELECTED = "VIDEO_SELECTED";

    /**
     * Query type TYPE_GALLERY for gallery items.
     */
    public static final String TYPE_GALLERY = "GALLERY";

    /**
     * Query type TYPE_GALLERY_SELECTED for browse selected.
     */
    public static final String TYPE_GALLERY_SELECTED = "GALLERY_SELECTED";

    /**
     * Query type TYPE_PICTURE_ALBUMS for browse picture/album.
     */
    public static final String TYPE_PICTURE_ALBUMS = "PICTURE_ALBUMS";

    /**
     * Query type TYPE_PICTURE_ALBUMS_SELECTED for browse picture/album selected.
     */
    public static final String TYPE_PICTURE_ALBUMS_SELECTED = "PICTURE_ALBUMS_SELECTED";

    /**
     * Query type TYPE_GALLERY_ALBUMS for browse gallery/album.
     */
    public static final String TYPE_GALLERY_ALBUMS = "GALLERY_ALBUMS";

    /**
     * Query type TYPE_GALLERY_ALBUMS_SELECTED for browse gallery/album selected.
     */
    public static final String TYPE_GALLERY_ALBUMS_SELECTED = "GALLERY_ALBUMS_SELECTED";

    /**
     * Query type TYPE_GALLERY_ALBUMS_SHARE_BY_ME.Shared references
     */
    public static final String TYPE_GALLERY_ALBUMS_SHARE_BY_ME = "ALBUMS_SHARE_BY_ME";

    /**
     * Query type TYPE_PICTURE_ITEM for browse info.
     */
    public static final String TYPE_PICTURE_ITEM = "PICTURE_ITEM";

    /**
     * Query type TYPE_DOCUMENT for documents.
     */
    public static final String TYPE_DOCUMENT = "DOCUMENT";

    /**
     * Query type TYPE_DOCUMENT_SELECTED for browse selected.
     */
    public static final String TYPE_DOCUMENT_SELECTED = "DOCUMENT_SELECTED";

    /**
     * Query type TYPE_SHARE_WITH_ME for share with me files.
     */
    public static final String TYPE_SHARE_WITH_ME = "SHRE_WITH_ME";

    /**
     * Query type TYPE_SHARE_BY_ME for share by me files.
     */
    public static final String TYPE_SHARE_BY_ME = "SHARE_BY_ME";

    /**
     * Query type TYPE_DOCUMENT_SHARE_WITH_ME for share with me files.
     */
    public static final String TYPE_DOCUMENT_SHARE_WITH_ME = "DOCUMENT_SHARE_WITH_ME";

    /**
     * Query type TYPE_DOCUMENT_SHARE_BY_ME for share by me files.
     */
    public static final String TYPE_DOCUMENT_SHARE_BY_ME = "DOCUMENT_SHARE_BY_ME";

    /**
     * Query type TYPE_PICTURE_WITH_SPECIFIC_ALBUM_SHARE_BY_ME for pictures of a specific album shared by me.
     */
    public static final String TYPE_PICTURE_WITH_SPECIFIC_ALBUM_SHARE_BY_ME = "PICTURE_WITH_SPECIFIC_ALBUM_SHARE_BY_ME";

    /**
     * Query type TYPE_ALBUM_WITH_SPECIFIC_ARTIST for albums of a specific artist.
     */
    public static final String TYPE_ALBUM_WITH_SPECIFIC_ARTIST = "ALBUM_WITH_SPECIFIC_ARTIST";

    /**
     * Query type TYPE_SONG_SHARE_BY_ME for share by me files.
     */
    public static final String TYPE_SONG_SHARE_BY_ME = "SONG_SHARE_BY_ME";

    /**
     * Query type TYPE_SONG_SHARE_WITH_ME for share with me files.
     */
    public static final String TYPE_SONG_SHARE_WITH_ME = "SONG_SHARE_WITH_ME";

    /**
     * Query type TYPE_SONG_PLAYLIST_SELECTED for browse playlist selected.
     */
    public static final String TYPE_SONG_PLAYLIST_SELECTED = "SONG_PLAYLIST_SELECTED";

    /**
     * Query type TYPE_SONG_PLAYLIST_SHARE_BY_ME for share by me playlist.
     */
    public static final String TYPE_SONG_PLAYLIST_SHARE_BY_ME = "SONG_PLAYLIST_SHARE_BY_ME";

    /**
     * Query type TYPE_SONG_WITH_SPECIFIC_PLAYLIST for songs of a specific playlist.
     */
    public static final String TYPE_SONG_WITH_SPECIFIC_PLAYLIST = "SONG_WITH_SPECIFIC_PLAYLIST";

    /**
     * Query type TYPE_SONG_PLAYLIST_SHARE_WITH_ME for share with me playlist.
     */
    public static final String TYPE_SONG_PLAYLIST_SHARE_WITH_ME = "SONG_PLAYLIST_SHARE_WITH_ME";

    /**
     * Query type TYPE_PICTURES_WITH_SPECIFIC_ALBUM_SHARE_WITH_ME for share with me files.
     */
    public static final String TYPE_PICTURES_WITH_SPECIFIC_ALBUM_SHARE_WITH_ME = "PICTURES_WITH_SPECIFIC_ALBUM_SHARE_WITH_ME";

    /**
     * Query type TYPE_SONG_WITH_SPECIFIC_PLAYLIST_SHARE_WITH_ME for share with me files.
     */
    public static final String TYPE_SONG_WITH_SPECIFIC_PLAYLIST_SHARE_WITH_ME = "SONG_WITH_SPECIFIC_PLAYLIST_SHARE_WITH_ME";

    /**
     * Query type TYPE_SONG_WITH_SPECIFIC_PLAYLIST_SHARE_BY_ME for share by me files.
     */
    public static final String TYPE_SONG_WITH_SPECIFIC_PLAYLIST_SHARE_BY_ME = "SONG_WITH_SPECIFIC_PLAYLIST_SHARE_BY_ME";

    /**
     * Query type TYPE_VIDEO_WITH_SPECIFIC_PLAYLIST_SHARE_WITH_ME for share with me files.
     */
    public static final String TYPE_VIDEO_WITH_SPECIFIC_PLAYLIST_SHARE_WITH_ME = "VIDEO_WITH_SPECIFIC_PLAYLIST_SHARE_WITH_ME";

    /**
     * Query type TYPE_VIDEO_WITH_SPECIFIC_PLAYLIST_SHARE_BY_ME for share by me files.
     */
    public static final String TYPE_VIDEO_WITH_SPECIFIC_PLAYLIST_SHARE_BY_ME = "VIDEO_WITH_SPECIFIC_PLAYLIST_SHARE_BY_ME";

    /**
     * Query type TYPE_VIDEO_PLAYLIST_SELECTED for browse playlist selected.
     */
    public static final String TYPE_VIDEO_PLAYLIST_SELECTED = "VIDEO_PLAYLIST_SELECTED";

    /**
     * Query type TYPE_VIDEO_PLAYLIST_SHARE_BY_ME for share by me playlist.
     */
    public static final String TYPE_VIDEO_PLAYLIST_SHARE_BY_ME = "VIDEO_PLAYLIST_SHARE_BY_ME";

    /**
     * Query type TYPE_VIDEO_PLAYLIST_SHARE_WITH_ME for share with me playlist.
     */
    public static final String TYPE_VIDEO_PLAYLIST_SHARE_WITH_ME = "VIDEO_PLAYLIST_SHARE_WITH_ME";

    /**
     * Query type TYPE_DOCUMENT_FAVORITES for favorite documents.
     */
    public static final String TYPE_DOCUMENT_FAVORITES = "DOCUMENT_FAVORITES";

    /**
     * Query type TYPE_GALLERY_FAVORITES for browse favorite.
     */
    public static final String TYPE_GALLERY_FAVORITES = "GALLERY_FAVORITES";

    /**
     * Query type TYPE_PICTURE_FAVORITES for favorite pictures.
     */
    public static final String TYPE_PICTURE_FAVORITES = "PICTURE_FAVORITES";

    /**
     * Query type TYPE_SOUND for sounds.
     */
    public static final String TYPE_SOUND = "SOUND";

    /**
     * Query type TYPE_SONG for songs.
     */
    public static final String TYPE_SONG = "SONG";

    /**
     * Query type TYPE_SONG_GROUP for grouped songs.
     */
    public static final String TYPE_SONG_GROUP = "SONG_GROUP";

    /**
     * Query type TYPE_VIDEO_SHARE_BY_ME for share by me videos.
     */
    public static final String TYPE_VIDEO_SHARE_BY_ME = "VIDEO_SHARE_BY_ME";

    /**
     * Query type TYPE_VIDEO_SHARE_WITH_ME for share with me videos.
     */
    public static final String TYPE_VIDEO_SHARE_WITH_ME = "VIDEO_SHARE_WITH_ME";

    /**
     * Query type TYPE_SONG_ALBUM_ART for song album art.
     */
    public static final String TYPE_SONG_ALBUM_ART = "SONG_ALBUM_ART";

    /**
     * Query type TYPE_SONG_SELECTED for browse selected.
     */
    public static final String TYPE_SONG_SELECTED = "SONG_SELECTED";

    /**
     * Query type TYPE_PLAYLISTS for playlists.
     */
    public static final String TYPE_PLAYLISTS = "PLAYLISTS";

    /**
     * Query type TYPE_REPOSITORY for repositories.
     */
    public static final String TYPE_REPOSITORY = "REPOSITORY";

    /**
     * Built from TYPE_PICTURE_ITEM, so its value is "PICTURE_ITEM_FROM_PLAYLIST" and follows any
     * change to that constant.
     */
    public static final String TYPE_PICTURE_ITEM_FROM_PLAYLIST = QueryDto.TYPE_PICTURE_ITEM + "_FROM_PLAYLIST";

    /**
     * Query type TYPE_GENRES FOR BROWSE GENRE.
     */
    public static final String TYPE_GENRES = "GENRES";

    /**
     * Query type TYPE_ARTISTS FOR BROWSE ARTISTS.
     */
    public static final String TYPE_ARTISTS = "ARTISTS";

    /**
     * Query type TYPE_COLLECTIONS FOR BROWSE COLLECTIONS.
     */
    public static final String TYPE_COLLECTIONS = "COLLECTIONS";

    /**
     * Query type TYPE_CONTACTS FOR BROWSE CONTACTS.
     */
    public static final String TYPE_CONTACTS = "CONTACTS";

    /**
     * Query type TYPE_BUDDIES FOR BROWSE BUDDIES.
     */
    public static final String TYPE_BUDDIES = "BUDDIES";

    /**
     * Query type TYPE_GROUPS FOR BROWSE GROUPS.
     */
    public static final String TYPE_GROUPS = "GROUPS";

    /**
     * Query type TYPE_GROUPS_SHARE WITH ME BROWSE GROUPS SHARE WITH ME.
     */
    public static final String TYPE_GROUPS_SHARE_WITH_ME = "GROUPS_SHARE_WITH_ME";

    /**
     * Query type TYPE_CONTACTS_SHARE WITH ME BROWSE CONTACTS SHARE WITH ME.
     */
    public static final String TYPE_CONTACTS_SHARE_WITH_ME = "CONTACTS_SHARE_WITH_ME";

    /**
     * Query type TYPE_ALBUMS BROWSE ALBUMS.
     */
    public static final String TYPE_ALBUMS = "ALBUMS";

    /**
     * Query type TYPE_MESSAGES FOR BROWSE MESSAGES.
     */
    public static final String TYPE_MESSAGES = "MESSAGES";

    /**
     * Query type TYPE_CALL_LOGS FOR BROWSE CALL LOGS.
     */
    public static final String TYPE_CALL_LOGS = "CALL_LOGS";

    /**
     * Query type TYPE_FOLDER for folders.
     */
    public static final String TYPE_FOLDER = "FOLDER";

    /**
     * Query type TYPE_SHARE for shares.
     */
    public static final String TYPE_SHARE = "SHARE";

    /**
     * Query type TYPE_ONLY_FILES for recent files.
     */
    public static final String TYPE_ONLY_FILES = "RECENT";

    /**
     * Query type TYPE_MOVIE for movies.
     */
    public static final String TYPE_MOVIE = "MOVIE";

    /**
     * Query type TYPE_PLAY_NOW_ITEM for the item being played now.
     */
    public static final String TYPE_PLAY_NOW_ITEM = "PLAY_NOW_ITEM";

    /**
     * Query type TYPE_BROWSE_FOLDER for folder browse. Its value holds a space, not an underscore,
     * as TYPE_NOT_SUPPORTED does.
     */
    public static final String TYPE_BROWSE_FOLDER = "BROWSE FOLDER";

    /**
     * Query type TYPE_FAVORITES for favorites.
     */
    public static final String TYPE_FAVORITES = "FAVORITES";

    /**
     * Query type TYPE_PICTURE for pictures.
     */
    public static final String TYPE_PICTURE = "PICTURE";

    /**
     * Query type TYPE_NOT_SUPPORTED for unsupported types.
     */
    public static final String TYPE_NOT_SUPPORTED = "NOT SUPPORTED";

    /**
     * Look up an ongoing download operation.
     */
    public static final String TYPE_DOWNLOAD_STATUS = "DOWNLOAD_STATUS";

    /**
     * Look up an ongoing upload operation.
     */
    public static final String TYPE_UPLOAD_STATUS = "UPLOAD_STATUS";

    /**
     * Query type TYPE_FOLDERS_SELECTED for browse selected folders.
     */
    public static final String TYPE_FOLDERS_SELECTED = "FOLDERS_SELECTED";

    /**
     * Query type TYPE_FOLDERS_SHARE_BY_ME for folders shared by me.
     */
    public static final String TYPE_FOLDERS_SHARE_BY_ME = "FOLDERS_SHARE_BY_ME";

    /**
     * Query type TYPE_FOLDERS_SHARE_WITH_ME for folders shared with me.
     */
    public static final String TYPE_FOLDERS_SHARE_WITH_ME = "FOLDERS_SHARE_WITH_ME";

    /**
     * Query type TYPE_FILES_WITH_SPECIFIC_FOLDER_SHARE_WITH_ME for files of a specific folder
     * shared with me.
     */
    public static final String TYPE_FILES_WITH_SPECIFIC_FOLDER_SHARE_WITH_ME = "FILES_WITH_SPECIFIC_FOLDER_SHARE_WITH_ME";

    /**
     * Query type TYPE_FILES_WITH_SPECIFIC_FOLDER_SHARE_BY_ME for files of a specific folder shared
     * by me.
     */
    public static final String TYPE_FILES_WITH_SPECIFIC_FOLDER_SHARE_BY_ME = "FILES_WITH_SPECIFIC_FOLDER_SHARE_BY_ME";

    /**
     * Query type TYPE_PICTURES_WITH_SPECIFIC_TIMELINE for pictures of a specific timeline.
     */
    public static final String TYPE_PICTURES_WITH_SPECIFIC_TIMELINE = "PICTURES_WITH_SPECIFIC_TIMELINE";

    /**
     * Query type TYPE_GALLERY_WITH_SPECIFIC_TIMELINE for gallery items of a specific timeline.
     */
    public static final String TYPE_GALLERY_WITH_SPECIFIC_TIMELINE = "GALLERY_WITH_SPECIFIC_TIMELINE";

    /**
     * Query type TYPE_SONG_WITH_SPECIFIC_GENRE for songs of a specific genre.
     */
    public static final String TYPE_SONG_WITH_SPECIFIC_GENRE = "SONG_WITH_SPECIFIC_GENRE";

    /**
     * Query type TYPE_MOVIES_WITH_SPECIFIC_TIMELINE for movies of a specific timeline.
     */
    public static final String TYPE_MOVIES_WITH_SPECIFIC_TIMELINE = "MOVIES_WITH_SPECIFIC_TIMELINE";

    /**
     * Query type TYPE_GALLERY_WITH_SPECIFIC_ALBUM for gallery items of a specific album.
     */
    public static final String TYPE_GALLERY_WITH_SPECIFIC_ALBUM = "GALLERY_WITH_SPECIFIC_ALBUM";

    /**
     * Query type TYPE_MOVIES_WITH_SPECIFIC_COLLECTION for movies of a specific collection.
     */
    public static final String TYPE_MOVIES_WITH_SPECIFIC_COLLECTION = "MOVIES_WITH_SPECIFIC_COLLECTION";

    /**
     * Query type TYPE_SONG_WITH_SPECIFIC_ARTIST for songs of a specific artist.
     */
    public static final String TYPE_SONG_WITH_SPECIFIC_ARTIST = "SONG_WITH_SPECIFIC_ARTIST";

    /**
     * Query type TYPE_SONG_WITH_SPECIFIC_ALBUM for songs of a specific album.
     */
    public static final String TYPE_SONG_WITH_SPECIFIC_ALBUM = "SONG_WITH_SPECIFIC_ALBUM";

    /**
     * The name says PICTURES but the value says IMAGES; anything matching on the string sees
     * "MONTH_TIMELINE_IMAGES".
     */
    public static final String TYPE_MONTH_TIMELINE_PICTURES = "MONTH_TIMELINE_IMAGES";

    /**
     * Query type TYPE_MONTH_TIMELINE_VIDEOS for videos grouped by month.
     */
    public static final String TYPE_MONTH_TIMELINE_VIDEOS = "MONTH_TIMELINE_VIDEOS";

    /**
     * Query type TYPE_MONTH_TIMELINE_GALLERY for gallery items grouped by month.
     */
    public static final String TYPE_MONTH_TIMELINE_GALLERY = "MONTH_TIMELINE_GALLERY";

    /**
     * Query type TYPE_VIDEO_FAVORITES for favorite videos.
     */
    public static final String TYPE_VIDEO_FAVORITES = "VIDEO_FAVORITES";

    /**
     * Query type TYPE_SONG_FAVORITES for favorite songs.
     */
    public static final String TYPE_SONG_FAVORITES = "SONG_FAVORITES";

    /**
     * A suffix, not a query type by itself; it starts with an underscore so that appending it to a
     * type keeps the naming form, e.g. "PICTURE" gives "PICTURE_PREVIEW".
     */
    public static final String TYPE_SUFFIX_PREVIEW = "_PREVIEW";

    /**
     * Query type TYPE_PICTURES_WITH_SPECIFIC_ALBUM for pictures of a specific album.
     */
    public static final String TYPE_PICTURES_WITH_SPECIFIC_ALBUM = "PICTURES_WITH_SPECIFIC_ALBUM";

    /**
     * Query type TYPE_LAST_DOWNLOAD for the last download.
     */
    public static final String TYPE_LAST_DOWNLOAD = "LAST_DOWNLOAD";

    /**
     * Query type TYPE_LAST_UPLOAD for the last upload.
     */
    public static final String TYPE_LAST_UPLOAD = "LAST_UPLOAD";

    /**
     * Query type TYPE_SHARE_UNVIEWED for shares not yet viewed.
     */
    public static final String TYPE_SHARE_UNVIEWED = "SHARE_UNVIEWED";

    private static final long serialVersionUID = 1L;
}
