/*
 * Lets a paused content download be continued through the SDK's resume call with the same handling
 * as a fresh download. Each resume callback is delegated to the matching method of
 * FileGetContentCallback, so the shared lock, the done flag, the error mapping and the file move
 * work as they do for retrieveContent.
 */
package com.bridato.syncdrive.android.model.datalayer.api.dv.user.impl.cloudsdk;

import com.bridato.syncdrive.android.model.datalayer.api.dv.user.repo.FileContentInfo;
import com.bridato.syncdrive.android.model.transport.FileTask$Callback;
import com.minonia.cloudsdk.api.IPDItem;
import com.minonia.cloudsdk.api.IPDKey;
import com.minonia.cloudsdk.api.IPDOperation;
import com.minonia.cloudsdk.api.pdstorage.PDStorageManagerException;
import com.minonia.cloudsdk.api.pdstorage.StorageProgressInfo;
import com.minonia.cloudsdk.api.pdstorage.media.IPDFileKey;
import com.minonia.cloudsdk.api.pdstorage.media.IPDFileStorageManager$IPDFileStorageResumeCallback;
import com.minonia.storage.file.Status;

import java.io.File;

class RemoteFileManagerCloudSdkImpl$SimpleResumeDownloadFileStorageCallback extends RemoteFileManagerCloudSdkImpl$FileGetContentCallback implements IPDFileStorageManager$IPDFileStorageResumeCallback
{
/**
 * Holds the same manager as the parent's impl field.
 */
final RemoteFileManagerCloudSdkImpl impl2;

public RemoteFileManagerCloudSdkImpl$SimpleResumeDownloadFileStorageCallback(RemoteFileManagerCloudSdkImpl impl, FileTask$Callback callback, Status status, Object lock, FileContentInfo contentInfo, File outFile) {
super(impl, callback, status, lock, contentInfo, outFile);
this.impl2 = impl;
}

/**
 * Ignored, as the parent's onStart is.
 */
@Override
public void onStart(final String operationId, IPDOperation operation, IPDKey key) {
}

@Override
public void onProgress(String operationId, IPDOperation operation, IPDKey key, StorageProgressInfo info) {
super.onProgress(operationId, (IPDFileKey)key, info);
}

@Override
public void onError(String operationId, IPDOperation operation, IPDKey key, PDStorageManagerException error) {
super.onError(operationId, (IPDFileKey)key, error);
}

/**
 * The key is passed as null because the parent's onEnd uses only the file; the item is not used.
 */
@Override
public void onEnd(String operationId, IPDOperation operation, IPDItem item, File file) {
super.onEnd(operationId, (IPDFileKey) null, file);
}
}
