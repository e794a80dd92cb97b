/*
 * Adds a path and a shared flag to the metadata of IPDMediaItem, keyed by IPDPlaylistKey.
 */
package com.minonia.cloudsdk.api.pdstorage.media;

/**
 * A music playlist.
 */
public interface IPDPlaylistItem extends IPDMediaItem<IPDPlaylistKey> {

    public String getPath();

    public boolean isShared();
}
