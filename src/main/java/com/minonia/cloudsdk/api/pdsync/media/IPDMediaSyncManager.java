package com.minonia.cloudsdk.api.pdsync.media;

import com.minonia.cloudsdk.api.pdstorage.media.IPDMediaItem;
import com.minonia.cloudsdk.api.pdstorage.media.IPDMediaKey;
import com.minonia.cloudsdk.api.pdsync.IPDSyncManager;
import com.minonia.cloudsdk.api.pdsync.IPDSyncManager$IPDSyncCallback;
import com.minonia.cloudsdk.api.pdsync.IPDSyncPreferences;
import com.minonia.cloudsdk.api.pdsync.PDSyncParameter;

/**
 * Sync manager for the media of a repository: SYNC keeps the local vault database in step with
 * the cloud, RESTORE downloads a folder tree (PDMediaSyncParameter gives the folder).
 */
public interface IPDMediaSyncManager
        extends IPDSyncManager<IPDMediaKey, IPDMediaItem<IPDMediaKey>, IPDSyncPreferences, PDSyncParameter> {

    /**
     * Sync callback of a media synchronisation.
     */
    public interface IPDMediaSyncCallback
            extends IPDSyncManager$IPDSyncCallback<IPDMediaKey, IPDMediaItem<IPDMediaKey>> {
    }
}
