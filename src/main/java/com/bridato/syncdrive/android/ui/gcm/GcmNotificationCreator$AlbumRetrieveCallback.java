/*
 * Receives the outcome of one album retrieve. Only onEnd acts, and nothing it does touches the
 * creator or any notification.
 */
package com.bridato.syncdrive.android.ui.gcm;

import com.minonia.cloudsdk.api.IPDItem;
import com.minonia.cloudsdk.api.IPDKey;
import com.minonia.cloudsdk.api.pdstorage.PDStorageManagerException;
import com.minonia.cloudsdk.api.pdstorage.StorageProgressInfo;
import com.minonia.cloudsdk.api.pdstorage.media.IPDAlbumItem;
import com.minonia.cloudsdk.api.pdstorage.media.IPDAlbumStorageManager;

/**
 * Callback for the album retrieve started when a wearable notification is built. It only assembles
 * log text, and start, progress and error events are ignored.
 */
class GcmNotificationCreator$AlbumRetrieveCallback implements IPDAlbumStorageManager.IPDAlbumStorageCallback {
    final GcmNotificationCreator creator;

    GcmNotificationCreator$AlbumRetrieveCallback(final GcmNotificationCreator creator) {
        this.creator = creator;
    }

    public void onStart(final String s, final IPDKey ipdKey) {
    }

    public void onProgress(final String s, final IPDKey ipdKey, final StorageProgressInfo storageProgressInfo) {
    }

    public void onEnd(final String operation, final IPDItem retrievedItem) {
        // Assumes the retrieved item is an album, so any other IPDItem makes this cast throw
        // ClassCastException.
        final IPDAlbumItem item = (IPDAlbumItem)retrievedItem;
        new StringBuilder("IPDAlbumStorageCallback onEnd retrieve item : ").append(
                item);
    }

    /**
     * Errors are swallowed here, so a failed retrieve leaves no trace from this callback.
     */
    public void onError(final String s, final IPDKey ipdKey, final PDStorageManagerException e) {
    }
}
