/*
 * Relays the end of a restore back to the TransferHandler that created it. Its only behaviour is
 * in onFinished, which reaches through the handler to its messagingUtils. That field must be set
 * on the handler before the restore completes, because it is dereferenced without a null check.
 */
package com.minonia.mct.sdk.content.transfer.utilities;

import com.minonia.mct.sdk.interfaces.TransferProgress;
import com.minonia.mct.sdk.transfer.ProgressInfo;

/**
 * Restore progress listener. Only onFinished has an effect.
 */
class TransferHandler$RestoreProgressListener implements TransferProgress {
    /**
     * Owning handler. Of all the callbacks, only onFinished reads it.
     */
    final TransferHandler handler;

    TransferHandler$RestoreProgressListener(TransferHandler handler) {
        this.handler = handler;
    }

    @Override
    public final void onStarted() {
    }

    @Override
    public final void onCategoryStarted(String category) {
    }

    @Override
    public final void onCategoryCompleted(String category) {
    }

    @Override
    public final void onProgress(String category, ProgressInfo info) {
    }

    @Override
    public final void onError(Exception e) {
    }

    @Override
    public final void onError(String category, Exception e) {
    }

    @Override
    public final void onFinished() {
        // Puts the default messaging app back once the restore finishes.
        this.handler.messagingUtils.restoreDefaultApp();
    }
}
