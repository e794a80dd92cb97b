/*
 * Reports upload progress and errors into the manager's shared uploadStatus and transport callback
 * while the uploading thread waits. Progress from either entry point lands in onProgressInfo.
 * Errors are mapped to the codes that uploadWithResume acts on: ERROR_LCL_FM_001 lets it resume,
 * err_io makes it return null, and any other code is thrown.
 */
package com.bridato.syncdrive.android.model.datalayer.api.dv.user.impl.cloudsdk;

import com.bridato.syncdrive.android.model.ModelException;
import com.minonia.cloudsdk.api.CloudSDKException;
import com.minonia.cloudsdk.api.IPDKey;
import com.minonia.cloudsdk.api.pdstorage.PDStorageManagerException;
import com.minonia.cloudsdk.api.pdstorage.StorageProgressInfo;
import com.minonia.cloudsdk.api.pdstorage.media.IPDFileKey;

class RemoteFileManagerCloudSdkImpl$SimpleUploadFileStorageCallback
		extends RemoteFileManagerCloudSdkImpl$SimpleFileStorageCallback {
	final RemoteFileManagerCloudSdkImpl impl3;
	/**
	 * Guarded by lock; true once the first error report has been taken.
	 */
	private boolean errorReported;

	private RemoteFileManagerCloudSdkImpl$SimpleUploadFileStorageCallback(
			RemoteFileManagerCloudSdkImpl impl) {
		super(impl, (byte) 0);
		this.impl3 = impl;
	}

	RemoteFileManagerCloudSdkImpl$SimpleUploadFileStorageCallback(
			RemoteFileManagerCloudSdkImpl impl, byte unused) {
		this(impl);
	}

	@Override
	public void onProgress(String operationId, IPDKey key, StorageProgressInfo info) {
		this.onProgressInfo(operationId, (IPDFileKey) key, info);
	}

	@Override
	public final void onProgressInfo(String operationId, IPDFileKey key,
			StorageProgressInfo info) {
		// uploadStatus must already be set, and uploadWithResume sets it before it creates this
		// callback.
		this.impl3.uploadStatus.setBytesTransferred(info.getTransferred());
		this.impl3.uploadStatus.setTotalBytes(info.getTotal());
		this.impl3.transportCallback.updateProgress(this.impl3.uploadStatus);
	}

	@Override
	public void onError(String operationId, IPDKey key,
			PDStorageManagerException error) {
		this.onErrorInfo(operationId, (IPDFileKey) key, error);
	}

	@Override
	public final void onErrorInfo(String operationId, IPDFileKey key,
			PDStorageManagerException error) {
		// The CloudSDK may report one failure twice (from the transfer and from its task): the
		// first report ends the operation, a later one must not change the status again.
		synchronized (this.lock) {
			// An error arriving after onFinished is ignored too, since done is then already true.
			if (this.done || this.errorReported) {
				return;
			}
			this.errorReported = true;
		}
		this.error = new ModelException(error);
		if (error.getCode() == CloudSDKException.ErrorCode.OPERATION_PAUSED) {
			this.error = new ModelException(
					"ERROR_LCL_FM_001", error.getMessage(), error);
		} else if (error.getCode() == CloudSDKException.ErrorCode.OPERATION_CANCELED) {
			this.error = new ModelException("err_cancel_queue");
			this.impl3.uploadStatus.setCancelled(true);
			this.impl3.uploadStatus.setPaused(false);
		} else if (error.getCode() == CloudSDKException.ErrorCode.ERR_IO) {
			this.error = new ModelException("err_io");
		} else if (error.getCode() == CloudSDKException.ErrorCode.OTHER_EXCEPTION) {
			// other errors of the SDK are handled as I/O errors
			this.error = new ModelException("err_io");
		} else {
			// For codes not matched above, the plain ModelException made first stays as the error,
			// and the transport callback is told that the upload failed.
			this.impl3.uploadStatus.setCancelled(false);
			this.impl3.uploadStatus.setPaused(false);
			this.impl3.transportCallback.onUploadFailed();
		}

		// Set for every reported error, wrapping the SDK exception rather than the mapped code.
		this.impl3.uploadStatus.setFatalException(new ModelException(
				error));
		// error is written before this block, so the waiter sees it once it holds lock again.
		synchronized (this.lock) {
			this.done = true;
			this.lock.notify();
		}
	}
}
