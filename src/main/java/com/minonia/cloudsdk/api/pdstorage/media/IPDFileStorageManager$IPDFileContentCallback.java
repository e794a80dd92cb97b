package com.minonia.cloudsdk.api.pdstorage.media;

/**
 * Callback of a file content download, given to IPDFileStorageManager.retrieveContent.
 */
public interface IPDFileStorageManager$IPDFileContentCallback
        extends IPDFileStorageManager.IPDStorageContentCallback {
}
