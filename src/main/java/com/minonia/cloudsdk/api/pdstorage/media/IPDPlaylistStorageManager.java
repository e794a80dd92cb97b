package com.minonia.cloudsdk.api.pdstorage.media;

import com.minonia.cloudsdk.api.pdbrowsable.IPDBrowsableManager;
import com.minonia.cloudsdk.api.pdstorage.IPDStorageManager;
import com.minonia.cloudsdk.api.pdstorage.IPDStoragePreferences;

/**
 * Storage manager for music playlists: create, list, delete, and add or remove a media element.
 */
public interface IPDPlaylistStorageManager
        extends IPDStorageManager<IPDPlaylistKey, IPDPlaylistItem, IPDMediaKey, IPDStoragePreferences>,
        IPDBrowsableManager<IPDPlaylistKey, IPDPlaylistItem> {

    /**
     * Builds a new playlist item with the given name.
     */
    public IPDPlaylistItem createItem(String name);

    /**
     * Adds the media element to the playlist.
     *
     * @return the id of the operation
     */
    public String add(IPDMediaKey mediaKey, IPDMediaKey playlistKey, IPDPlaylistStorageCallback callback);

    /**
     * Removes the media element from the playlist.
     *
     * @return the id of the operation
     */
    public String remove(IPDMediaKey mediaKey, IPDMediaKey playlistKey, IPDPlaylistStorageCallback callback);

    /**
     * Storage callback of a playlist operation.
     */
    public interface IPDPlaylistStorageCallback
            extends IPDStorageManager.IPDStorageCallback<IPDPlaylistKey, IPDPlaylistItem> {
    }
}
