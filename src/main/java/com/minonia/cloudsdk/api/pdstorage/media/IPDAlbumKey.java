package com.minonia.cloudsdk.api.pdstorage.media;

/**
 * Key of an album.
 */
public interface IPDAlbumKey extends IPDMediaKey {

    /**
     * Uid of the album on the server.
     */
    public String getId();

    /**
     * Whether this is the key of the root album.
     */
    public boolean isRoot();
}
