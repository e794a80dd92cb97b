/*
 * A transfer callback in which progress, error and completion all do nothing, so results reported
 * through it update no tallies, statistics or broadcasts on the handler.
 */
package com.minonia.mct.sdk.content.transfer.utilities;

import com.minonia.mct.sdk.interfaces.RemoteStorageManager;
import com.minonia.mct.sdk.transfer.ProgressInfo;

class TransferHandler$TransferredItemsUploadCallback implements RemoteStorageManager.TransferCallback {
    final TransferHandler handler;

    TransferHandler$TransferredItemsUploadCallback(TransferHandler handler) {
        this.handler = handler;
    }

    @Override
    public final void onProgress(ProgressInfo info) {
    }

    @Override
    public final void onError(RemoteStorageManager.RemoteStorageManagerException exception) {
    }

    @Override
    public final void onComplete() {  }
}
