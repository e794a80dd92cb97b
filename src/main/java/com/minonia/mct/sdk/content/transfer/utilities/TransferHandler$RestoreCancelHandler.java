/*
 * A cancel flag handed to the RestoreManager. TransferHandler.cancel sets it, and only cancel
 * writes the private field, so once set it stays true for the handler's lifetime.
 */
package com.minonia.mct.sdk.content.transfer.utilities;

import com.minonia.mct.sdk.content.extraction.messages.MctMessagesUtil$CancelHandler;

class TransferHandler$RestoreCancelHandler implements MctMessagesUtil$CancelHandler {
    private boolean cancelled;
    final TransferHandler handler;

    private TransferHandler$RestoreCancelHandler(TransferHandler handler) {
        this.handler = handler;
        this.cancelled = false;
    }

    TransferHandler$RestoreCancelHandler(TransferHandler handler, byte unused) {
        this(handler);
    }

    public final void cancel() {
        this.cancelled = true;
    }

    @Override
    public final boolean isCancelled() {
        return this.cancelled;
    }

}
