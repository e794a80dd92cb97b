package com.minonia.cloudsdk.api.pdstorage.media;

/**
 * An album (a gallery playlist of pictures and videos).
 */
public interface IPDAlbumItem extends IPDMediaItem<IPDAlbumKey> {

    public String getPath();

    public void setPath(String path);

    public boolean isShared();
}
