package com.minonia.cloudsdk.api.pdstorage.media;

import com.minonia.cloudsdk.api.pdstorage.IPDStorageManager;

/**
 * Resume callback of a file transfer, given to IPDFileStorageManager.resume. It extends the raw
 * resume callback, so its methods take the plain key and item types.
 */
@SuppressWarnings("rawtypes")
public interface IPDFileStorageManager$IPDFileStorageResumeCallback
        extends IPDStorageManager.IPDStorageResumeCallback {
}
