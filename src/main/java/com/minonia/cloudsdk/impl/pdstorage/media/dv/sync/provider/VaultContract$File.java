package com.minonia.cloudsdk.impl.pdstorage.media.dv.sync.provider;

import android.net.Uri;
import android.provider.BaseColumns;

/**
 * Defines the contract for the "file" table within <br>
 * the vault database.
 */
@SuppressWarnings({ "PMD.TooManyFields", "PMD.FieldNamingConventions", "PMD.BooleanInstantiation" })
public class VaultContract$File implements BaseColumns {
    /**
     * Table name where records are stored for users
     */
    public static final String TABLE_NAME = "file";

    // getType returns this for the whole-table file URI. The "dir" prefix marks a cursor with many
    // rows.
    public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.vaultsyncadapter.file";

    // getType returns this for a file URI with an id segment. The "item" prefix marks a single
    // row.
    public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.vaultsyncadapter.file";

    // Column names
    /**
     * Column name for the repository
     */
    public static final String COLUMN_NAME_REPOSITORY = "repository";

    /**
     * Column name for the parent path of the file.
     */
    public static final String COLUMN_NAME_PARENT_PATH = "parentPath";

    /**
     * Column name for the file name
     */
    public static final String COLUMN_NAME_NAME = "name";

    /**
     * Column name for the file extension
     */
    public static final String COLUMN_NAME_EXTENSION = "extension";

    /**
     * Column name for the file
     */
    public static final String COLUMN_NAME_FILE = "file";

    /**
     * Column name for the content token
     */
    public static final String COLUMN_NAME_CONTENT_TOKEN = "contentToken";

    /**
     * Column name for the content permissions
     */
    public static final String COLUMN_NAME_CONTENT_PERMISSIONS = "contentPermissions";

    /**
     * Column name for the content permissions detail
     */
    public static final String COLUMN_NAME_CONTENT_PERMISSIONS_DETAIL = "contentPermissionsDetail";

    /**
     * Column name for the file checksum
     */
    public static final String COLUMN_NAME_CHECKSUM = "checksum";

    /**
     * Column name for the file size
     */
    public static final String COLUMN_NAME_SIZE = "size";

    /**
     * Column name for the file width
     */
    public static final String COLUMN_NAME_WIDTH = "width";

    /**
     * Column name for the file height
     */
    public static final String COLUMN_NAME_HEIGHT = "height";

    /**
     * Column name for the files mime type
     */
    public static final String COLUMN_NAME_MIME_TYPE = "mimeType";

    /**
     * Column name for the version created
     */
    public static final String COLUMN_NAME_VERSION_CREATED = "versionCreated";

    /**
     * Column name for the timeline date
     */
    public static final String COLUMN_NAME_TIMELINE_DATE = "timelineDate";

    /**
     * Column name for favorites
     */
    public static final String COLUMN_NAME_FAVORITE = "favorite";

    /**
     * Column name for the album
     */
    public static final String COLUMN_NAME_ALBUM = "album";

    /**
     * Column name for the artist
     */
    public static final String COLUMN_NAME_ARTIST = "artist";

    /**
     * Column name for the title
     */
    public static final String COLUMN_NAME_TITLE = "title";

    /**
     * Column name for the track
     */
    public static final String COLUMN_NAME_TRACK = "track";

    /**
     * Column name for the genre
     */
    public static final String COLUMN_NAME_GENRE = "genre";

    /**
     * Column name for the duration
     */
    public static final String COLUMN_NAME_DURATION = "duration";

    /**
     * Column name for the media type
     */
    public static final String COLUMN_NAME_MEDIA_TYPE = "mediaType";

    /**
     * None media type
     */
    public static final int MEDIA_TYPE_NONE = 0;

    /**
     * Media type for images
     */
    public static final int MEDIA_TYPE_IMAGE = 1;

    /**
     * Media type for audio
     */
    public static final int MEDIA_TYPE_AUDIO = 2;

    /**
     * Media type for video
     */
    public static final int MEDIA_TYPE_VIDEO = 3;

    /**
     * Media type for documents
     */
    public static final int MEDIA_TYPE_DOCUMENT = 4;

    // The table URI cannot be a static constant, because the authority depends on the package name
    // at runtime.
    private final VaultContract mVaultContract;

    public VaultContract$File(VaultContract vaultContract) {
        mVaultContract = vaultContract;
    }

    public Uri getContentUri() {
        return mVaultContract.getBaseContentUri().buildUpon().appendPath("file").build();
    }
}
