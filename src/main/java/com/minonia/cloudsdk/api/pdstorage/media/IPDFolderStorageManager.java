package com.minonia.cloudsdk.api.pdstorage.media;

import com.minonia.cloudsdk.api.pdbrowsable.IPDBrowsableManager;
import com.minonia.cloudsdk.api.pdstorage.IPDStorageManager;
import com.minonia.cloudsdk.api.pdstorage.IPDStoragePreferences;

/**
 * Storage manager for folders: create, list (retrieveContentList) and delete (expunge).
 */
public interface IPDFolderStorageManager
        extends IPDStorageManager<IPDFolderKey, IPDFolderItem, IPDMediaKey, IPDStoragePreferences>,
        IPDBrowsableManager<IPDFolderKey, IPDFolderItem> {

    /**
     * Builds the item of the folder at the given path in this manager's repository.
     */
    public IPDFolderItem createItem(String path);

    /**
     * Browsable callback of a folder listing. It extends the raw callback, so its methods take
     * the plain key and item types.
     */
    @SuppressWarnings("rawtypes")
    public interface IPDFolderBrowsableCallback extends IPDBrowsableManager.IPDBrowsableCallback {
    }

    /**
     * Storage callback of a folder operation. It extends the raw callback, so its methods take the
     * plain key and item types.
     */
    @SuppressWarnings("rawtypes")
    public interface IPDFolderStorageCallback extends IPDStorageManager.IPDStorageCallback {
    }
}
