package com.minonia.cloudsdk.impl.pdstorage.media.dv.sync.provider;

import android.net.Uri;
import android.provider.BaseColumns;

/**
 * Defines the contract for the "repository" table within <br>
 * the vault database.
 */
@SuppressWarnings({ "PMD.TooManyFields", "PMD.FieldNamingConventions", "PMD.BooleanInstantiation" })
public class VaultContract$Repository implements BaseColumns {
    /**
     * Table name where records are stored for users
     */
    public static final String TABLE_NAME = "repository";

    /**
     * Column name for the repository name
     */
    public static final String COLUMN_NAME_NAME = "name";

    /**
     * Column name for the version
     */
    public static final String COLUMN_NAME_VERSION = "version";

    /**
     * Column name for the lastModified
     */
    public static final String COLUMN_NAME_LAST_MODIFIED = "lastmodified";

    /**
     * Column name for the maxSize
     */
    public static final String COLUMN_NAME_MAX_SIZE = "maxsize";

    /**
     * Column name for the storage used in the repository
     */
    public static final String COLUMN_NAME_STORAGE_USED = "storage_used";

    /**
     * Column name for type of the repository
     */
    public static final String COLUMN_NAME_REPOSITORY_TYPE = "repositorytype";

    /**
     * MIME_TYPE for list
     */
    public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.vaultsyncadapter.repository";

    /**
     * MIME_TYPE for item
     */
    public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.vaultsyncadapter.repository";

    // This reference is kept because the authority, and so the table URI, is only known from the
    // package name at runtime.
    private final VaultContract mVaultContract;

    public VaultContract$Repository(VaultContract vaultContract) {
        mVaultContract = vaultContract;
    }

    public Uri getContentUri() {
        return mVaultContract.getBaseContentUri().buildUpon().appendPath("repository").build();
    }
}
