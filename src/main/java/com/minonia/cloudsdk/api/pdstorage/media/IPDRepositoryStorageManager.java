package com.minonia.cloudsdk.api.pdstorage.media;

import com.minonia.cloudsdk.api.pdbrowsable.IPDBrowsableManager;
import com.minonia.cloudsdk.api.pdstorage.IPDStorageManager;
import com.minonia.cloudsdk.api.pdstorage.IPDStoragePreferences;
import com.minonia.cloudsdk.api.pdstorage.PDStorageManagerException;

import java.util.Map;

/**
 * Storage manager for the user's repositories: create, delete and storage usage (getInfo).
 */
public interface IPDRepositoryStorageManager
        extends IPDStorageManager<IPDRepositoryKey, IPDRepositoryItem, IPDMediaKey, IPDStoragePreferences>,
        IPDBrowsableManager<IPDRepositoryKey, IPDRepositoryItem> {

    /**
     * Builds a new repository item with the given name.
     */
    public IPDRepositoryItem createItem(String name);

    /**
     * Builds a new repository item with the given name and client attributes.
     */
    public IPDRepositoryItem createItem(String name, Map<String, String> properties);

    public String add(IPDMediaItem<IPDMediaKey> item, IPDMediaKey metadataKey,
                      IPDStorageCallback<IPDMediaKey, IPDMediaItem<IPDMediaKey>> callback)
            throws PDStorageManagerException;

    public String remove(IPDMediaKey repositoryKey, IPDMediaKey mediaKey,
                         IPDStorageCallback<IPDMediaKey, IPDMediaItem<IPDMediaKey>> callback)
            throws PDStorageManagerException;
}
