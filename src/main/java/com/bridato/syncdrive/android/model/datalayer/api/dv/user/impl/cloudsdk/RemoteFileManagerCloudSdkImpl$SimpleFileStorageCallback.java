/*
 * Waits for the result of a one-shot file storage operation and maps it to a FileNode. The SDK's
 * generic onStart, onProgress, onError and onEnd cast keys and items to their file types and hand
 * off to onStarted, onProgressInfo, onErrorInfo and onFinished, which subclasses override.
 * onErrorInfo and onFinished set done under lock and notify the thread waiting for the operation.
 */
package com.bridato.syncdrive.android.model.datalayer.api.dv.user.impl.cloudsdk;

import com.bridato.syncdrive.android.model.ModelException;
import com.bridato.syncdrive.android.model.datalayer.api.dv.user.repo.FileNode;
import com.minonia.cloudsdk.api.IPDItem;
import com.minonia.cloudsdk.api.IPDKey;
import com.minonia.cloudsdk.api.pdstorage.PDStorageManagerException;
import com.minonia.cloudsdk.api.pdstorage.StorageProgressInfo;
import com.minonia.cloudsdk.api.pdstorage.media.IPDFileItem;
import com.minonia.cloudsdk.api.pdstorage.media.IPDFileKey;
import com.minonia.cloudsdk.api.pdstorage.media.IPDFileStorageManager;

class RemoteFileManagerCloudSdkImpl$SimpleFileStorageCallback
extends PDItemToNodeMapper
implements IPDFileStorageManager.IPDFileStorageCallback
{
IPDFileItem item;
ModelException error;
final RemoteFileManagerCloudSdkImpl impl;
/**
 * Each instance has its own monitor, and uploadWithResume waits on it until done is set.
 */
final Object lock = new Object();
/**
 * Set, under lock, when onErrorInfo or onFinished has answered.
 */
boolean done;
  						
			public final void onStarted(String operationId, IPDFileKey key) {
				// Clears an error set before the start, so toFileNode2 only throws for an error of
				// this run.
				error = null;
			}

			public void onProgressInfo(String operationId, IPDFileKey key, StorageProgressInfo info) {
				// progress is not reported by the plain storage callback
			}

			public void onErrorInfo(String operationId, IPDFileKey key, PDStorageManagerException error) {
				this.error = new ModelException(error);
                synchronized(lock){
                     done = true;
                     lock.notify();
                }
			}

			public final void onFinished(String operationId, IPDFileItem item) {
                this.item = item;
				synchronized(lock){
					done = true;
					lock.notify();
				}
			}
			
			/**
			 * A stored error is rethrown wrapped in a new ModelException before any mapping is
			 * tried.
			 */
			public final FileNode toFileNode2(IPDFileItem fileItem) throws ModelException {
                if (error != null) {
                    throw new ModelException(error);
                }
                FileNode fileNode = null;
                if (item != null) {
                	fileNode = toFileNode(item);
                }
                // fall back to the local item when the finished one gives no node
                return fileNode == null ? toFileNode(fileItem) : fileNode;
            }

/**
 * Private; the package constructor below reaches it with an ignored byte argument, which
 * subclasses pass as well.
 */
private RemoteFileManagerCloudSdkImpl$SimpleFileStorageCallback(RemoteFileManagerCloudSdkImpl impl) {
  super();
  this.impl = impl;
}

RemoteFileManagerCloudSdkImpl$SimpleFileStorageCallback(RemoteFileManagerCloudSdkImpl impl, byte unused) {
  this(impl);
}

@Override
public void onStart(String operationId, IPDKey key) {
  this.onStarted(operationId, (IPDFileKey)key);
}

@Override
public void onProgress(String operationId, IPDKey key, StorageProgressInfo info) {
  this.onProgressInfo(operationId, (IPDFileKey)key, info);
}

@Override
public void onError(String operationId, IPDKey key, PDStorageManagerException error) {
  this.onErrorInfo(operationId, (IPDFileKey)key, error);
}

@Override
public void onEnd(String operationId, IPDItem item) {
  this.onFinished(operationId, (IPDFileItem)item);
}

}
