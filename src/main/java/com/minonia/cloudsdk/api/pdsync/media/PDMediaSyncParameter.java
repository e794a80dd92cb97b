package com.minonia.cloudsdk.api.pdsync.media;

import com.minonia.cloudsdk.api.pdstorage.media.IPDFolderKey;
import com.minonia.cloudsdk.api.pdsync.PDSyncParameter;

/**
 * Parameters of a media synchronisation: on top of the general ones, the folder a RESTORE starts
 * from (null for the root folder).
 */
public class PDMediaSyncParameter extends PDSyncParameter {

    private final IPDFolderKey mFolderKey;

    public PDMediaSyncParameter(boolean fromAlarm, boolean manualConfirmed, boolean forceNewSync,
                                IPDFolderKey folderKey) {
        super(fromAlarm, manualConfirmed, forceNewSync);
        mFolderKey = folderKey;
    }

    public IPDFolderKey getFolderKey() {
        return mFolderKey;
    }
}
