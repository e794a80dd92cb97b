/*
 * A transfer callback whose progress, error and completion handlers are all empty, so nothing
 * reported to it changes the handler's statistics, database rows or broadcasts.
 */
package com.minonia.mct.sdk.content.transfer.utilities;

import com.minonia.mct.sdk.interfaces.RemoteStorageManager;
import com.minonia.mct.sdk.transfer.ProgressInfo;

class TransferHandler$DataCollectionUploadCallback implements RemoteStorageManager.TransferCallback {
    final TransferHandler handler;

    TransferHandler$DataCollectionUploadCallback(TransferHandler handler) {
        this.handler = handler;
    }

    @Override
    public final void onProgress(ProgressInfo info) {
    }

    @Override
    public final void onError(RemoteStorageManager.RemoteStorageManagerException exception) {
    }

    @Override
    public final void onComplete() { }
}
