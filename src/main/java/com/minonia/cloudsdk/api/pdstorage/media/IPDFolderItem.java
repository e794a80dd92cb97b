package com.minonia.cloudsdk.api.pdstorage.media;

/**
 * A folder.
 */
public interface IPDFolderItem extends IPDMediaItem<IPDFolderKey> {

    /**
     * Number of elements in the folder.
     */
    public int getTotalCount();

    public String getPath();

    public boolean isShared();
}
