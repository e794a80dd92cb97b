package com.minonia.mct.sdk.content.transfer.utilities;

import com.minonia.mct.sdk.interfaces.TransferProgress;
import com.minonia.mct.sdk.transfer.ProgressInfo;
import com.minonia.util.Log;

/**
 * Restore progress listener. Only onFinished has an effect.
 */
class TransferHandler$RestoreProgressListener implements TransferProgress {
    final TransferHandler handler;

    TransferHandler$RestoreProgressListener(TransferHandler handler) {
        this.handler = handler;
    }

    @Override
    public final void onStarted() {
        Log log = this.handler.log;
    }

    @Override
    public final void onCategoryStarted(String category) {
        Log log = this.handler.log;
        Object[] args = new Object[]{category};
    }

    @Override
    public final void onCategoryCompleted(String category) {
        Log log = this.handler.log;
        Object[] args = new Object[]{category};
    }

    @Override
    public final void onProgress(String category, ProgressInfo info) {
        Log log = this.handler.log;
        Object[] args = new Object[]{category, info.getTransferredBytes(), info.getTotalBytes()};
    }

    @Override
    public final void onError(Exception e) {
        Log log = this.handler.log;
    }

    @Override
    public final void onError(String category, Exception e) {
        Log log = this.handler.log;
        Object[] args = new Object[]{category};
    }

    @Override
    public final void onFinished() {
        Log log = this.handler.log;
        // Puts the default messaging app back once the restore finishes.
        this.handler.messagingUtils.restoreDefaultApp();
    }
}
