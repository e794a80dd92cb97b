package com.minonia.cloudsdk.api.pdstorage.media;

import java.io.File;

/**
 * File storage manager for the application's settings files, which the user does not see.
 */
public interface IPDFileSettingsStorageManager extends IPDFileStorageManager {

    /**
     * Builds the hidden item to upload for a local settings file.
     */
    public IPDFileItem createItem(File file, String mimeType);

    /**
     * Builds the key of a stored settings file from its content token.
     */
    public IPDFileKey createKey(String contentToken);
}
