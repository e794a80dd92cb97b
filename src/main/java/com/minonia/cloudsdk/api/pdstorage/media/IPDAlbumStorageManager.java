package com.minonia.cloudsdk.api.pdstorage.media;

import com.minonia.cloudsdk.api.pdbrowsable.IPDBrowsableManager;
import com.minonia.cloudsdk.api.pdstorage.IPDStorageManager;
import com.minonia.cloudsdk.api.pdstorage.IPDStoragePreferences;

/**
 * Storage manager for albums: create, list, delete, and add or remove a media element.
 */
public interface IPDAlbumStorageManager
        extends IPDStorageManager<IPDAlbumKey, IPDAlbumItem, IPDMediaKey, IPDStoragePreferences>,
        IPDBrowsableManager<IPDAlbumKey, IPDAlbumItem> {

    /**
     * Builds a new album item with the given name.
     */
    public IPDAlbumItem createItem(String name);

    /**
     * Adds the media element to the album.
     *
     * @return the id of the operation
     */
    public String add(IPDMediaKey mediaKey, IPDMediaKey albumKey, IPDAlbumStorageCallback callback);

    /**
     * Removes the media element from the album.
     *
     * @return the id of the operation
     */
    public String remove(IPDMediaKey mediaKey, IPDMediaKey albumKey, IPDAlbumStorageCallback callback);

    /**
     * Storage callback of an album operation. It extends the raw callback, so its methods take the
     * plain key and item types.
     */
    @SuppressWarnings("rawtypes")
    public interface IPDAlbumStorageCallback extends IPDStorageManager.IPDStorageCallback {
    }
}
