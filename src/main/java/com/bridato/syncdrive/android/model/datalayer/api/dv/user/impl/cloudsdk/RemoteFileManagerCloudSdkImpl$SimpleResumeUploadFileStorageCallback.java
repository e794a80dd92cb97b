/*
 * Lets a paused upload be continued through the SDK's resume call while keeping the upload
 * handling of its parent. Each resume callback drops the operation argument, casts the key or item
 * to its file type and calls the same handler a fresh upload uses, so progress, error mapping and
 * the wait on lock behave alike.
 */
package com.bridato.syncdrive.android.model.datalayer.api.dv.user.impl.cloudsdk;

import com.minonia.cloudsdk.api.IPDItem;
import com.minonia.cloudsdk.api.IPDKey;
import com.minonia.cloudsdk.api.IPDOperation;
import com.minonia.cloudsdk.api.pdstorage.PDStorageManagerException;
import com.minonia.cloudsdk.api.pdstorage.StorageProgressInfo;
import com.minonia.cloudsdk.api.pdstorage.media.IPDFileItem;
import com.minonia.cloudsdk.api.pdstorage.media.IPDFileKey;
import com.minonia.cloudsdk.api.pdstorage.media.IPDFileStorageManager$IPDFileStorageResumeCallback;

import java.io.File;

class RemoteFileManagerCloudSdkImpl$SimpleResumeUploadFileStorageCallback
		extends RemoteFileManagerCloudSdkImpl$SimpleUploadFileStorageCallback
		implements IPDFileStorageManager$IPDFileStorageResumeCallback {
	final RemoteFileManagerCloudSdkImpl impl4;

	private RemoteFileManagerCloudSdkImpl$SimpleResumeUploadFileStorageCallback(
			RemoteFileManagerCloudSdkImpl impl) {
		// The byte only selects the parent's package constructor.
		super(impl, (byte) 0);
		this.impl4 = impl;
	}

	RemoteFileManagerCloudSdkImpl$SimpleResumeUploadFileStorageCallback(
			RemoteFileManagerCloudSdkImpl impl, byte unused) {
		this(impl);
	}

	@Override
	public void onStart(final String operationId, IPDOperation operation, IPDKey key) {
		this.onStarted(operationId, (IPDFileKey) key);
	}

	@Override
	public void onProgress(String operationId, IPDOperation operation, IPDKey key,
			final StorageProgressInfo info) {
		this.onProgressInfo(operationId, (IPDFileKey) key, info);
	}

	@Override
	public void onError(String operationId, IPDOperation operation, IPDKey key,
			final PDStorageManagerException error) {
		this.onErrorInfo(operationId, (IPDFileKey) key, error);
	}

	@Override
	public void onEnd(String operationId, IPDOperation operation, IPDItem item, File file) {
		// The file argument is ignored; only the item reaches onFinished and later toFileNode2.
		this.onFinished(operationId, (IPDFileItem) item);
	}
}
