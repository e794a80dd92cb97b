/*
 * Stores the outcome of one storage-info request so a caller can poll isDone and then read either
 * getError or getUsage; until done is true, both stay null.
 */
package com.bridato.syncdrive.android.model.datalayer.api.dv.user.impl.cloudsdk;

import com.bridato.syncdrive.android.model.datalayer.api.dv.user.resp.Usage;
import com.minonia.cloudsdk.api.pdstorage.IPDStorageManager.IPDStorageInfoCallback;
import com.minonia.cloudsdk.api.pdstorage.PDStorageManagerException;
import com.minonia.cloudsdk.api.pdstorage.StorageInfo;

public class UsageManagerCallback implements IPDStorageInfoCallback {

	private boolean done;
	private PDStorageManagerException error;
	private StorageInfo storageInfo;
	private Usage usage;

	@Override
	public void onError(PDStorageManagerException error) {
		this.error = error;
		// done is set last, after the value it announces.
		done = true;
	}

	@Override
	public void onEnd(StorageInfo storageInfo) {
		this.storageInfo = storageInfo;
		// Usage is built from the available amount first and the total second.
		this.usage = new Usage(storageInfo.getAvailable(), storageInfo.getTotal());
		done = true;
	}

	public final boolean isDone() {
		return done;
	}

	public final PDStorageManagerException getError() {
		return error;
	}

	public final Usage getUsage() {
		return usage;
	}
	
}
