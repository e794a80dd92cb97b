package com.minonia.cloudsdk.api.pdstorage.media;

import com.minonia.cloudsdk.api.IPDItem;
import com.minonia.cloudsdk.api.IPDKey;
import com.minonia.cloudsdk.api.pdstorage.IPDStorageManager;
import com.minonia.cloudsdk.api.pdstorage.IPDStoragePreferences;
import com.minonia.cloudsdk.api.pdstorage.PDStorageManagerException;
import com.minonia.cloudsdk.api.pdstorage.StorageProgressInfo;

import java.io.File;

/**
 * Storage manager for files: upload (create), download to a file (retrieveContent) or as a
 * stream (retrieveStream), details (retrieve), move and delete (expunge).
 */
public interface IPDFileStorageManager
        extends IPDStorageManager<IPDFileKey, IPDFileItem, IPDMediaKey, IPDStoragePreferences> {

    /**
     * Builds the item to upload for a local file.
     *
     * @param file the local file
     * @param mimeType its media type, may be null
     * @param creationDate its creation date, in milliseconds since the epoch
     */
    public IPDFileItem createItem(File file, String mimeType, long creationDate);

    /**
     * Downloads the content of the file to a local file.
     *
     * @return the id of the operation
     */
    public String retrieveContent(IPDFileKey key, IPDStorageContentCallback callback);

    /**
     * Downloads the content of the file as a stream.
     *
     * @return the id of the operation
     */
    public String retrieveStream(IPDFileKey key, IPDStorageManager.IPDStreamCallback<IPDFileKey> callback);

    /**
     * Moves the file to the given recipient.
     *
     * @return the id of the operation
     */
    public String move(IPDFileKey key, IPDFileKey recipient, IPDStorageCallback<IPDFileKey, IPDFileItem> callback)
            throws PDStorageManagerException;

    /**
     * Defines callback used for content downloads: the content ends in a local file.
     */
    public interface IPDStorageContentCallback {

        public void onStart(String operationId, IPDFileKey key);

        public void onProgress(String operationId, IPDFileKey key, StorageProgressInfo progressInfo);

        /**
         * Sent when the content is in the local file.
         */
        public void onEnd(String operationId, IPDFileKey key, File file);

        public void onError(String operationId, IPDFileKey key, PDStorageManagerException e);
    }

    /**
     * Storage callback of a file transfer.
     *
     * @param <K> key type of the transferred item
     * @param <T> item type of the transferred item
     * @param <R> type of the item the transfer produces
     */
    public interface IPDFileStorageCallback<K extends IPDKey, T extends IPDItem<K>, R>
            extends IPDStorageManager.IPDStorageCallback<K, T> {
    }
}
