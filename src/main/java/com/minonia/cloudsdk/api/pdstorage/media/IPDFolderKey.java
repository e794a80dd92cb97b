package com.minonia.cloudsdk.api.pdstorage.media;

/**
 * Key of a folder.
 */
public interface IPDFolderKey extends IPDMediaKey {

    /**
     * Whether this is the key of the root folder.
     */
    public boolean isRoot();
}
