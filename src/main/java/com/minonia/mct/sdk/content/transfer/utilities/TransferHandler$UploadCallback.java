/*
 * A per-item callback that works like the download one. Progress adds the transferred bytes to
 * wireStats and broadcasts. An error marks the item failed through recordFailure. Completion marks
 * the item transferred in the DB and then broadcasts.
 */
package com.minonia.mct.sdk.content.transfer.utilities;

import com.minonia.mct.sdk.content.transfer.db.ItemInfo;
import com.minonia.mct.sdk.interfaces.RemoteStorageManager;
import com.minonia.mct.sdk.transfer.ProgressInfo;
import com.minonia.p2p.utilities.WireStatistic;

/**
 * Callback for uploadFile.
 */
class TransferHandler$UploadCallback implements RemoteStorageManager.TransferCallback {
    final TransferHandler handler;
    final ItemInfo info;

    TransferHandler$UploadCallback(TransferHandler handler, ItemInfo info) {
        this.handler = handler;
        this.info = info;
    }

    @Override
    public final void onProgress(ProgressInfo info) {
        // Every progress report, not only completion, makes a full broadcast and starts a new
        // peer-status thread.
        this.handler.wireStats.add(new WireStatistic(0L, info.getTransferredBytes()));
        this.handler.broadcastProgress(this.info);
    }

    @Override
    public final void onError(RemoteStorageManager.RemoteStorageManagerException exception) {
        this.handler.recordFailure(this.info);
    }

    @Override
    public final void onComplete() {
        this.handler.db.markTransferred(this.info.getLabel(), this.info.getItem());
        this.handler.broadcastProgress(this.info);
    }
}
