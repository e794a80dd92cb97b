package com.minonia.cloudsdk.api.pdstorage.media;

/**
 * Key of a playlist.
 */
public interface IPDPlaylistKey extends IPDMediaKey {

    /**
     * Uid of the playlist on the server.
     */
    public String getId();

    /**
     * Whether this is the key of the root playlist.
     */
    public boolean isRoot();
}
