/*
 * Counts the answers to the status messages sent when a download run ends. Success, error and
 * timeout each decrement the handler's shared pendingCallbacks, and the answer that brings it to
 * zero calls finishTransfer. With the counter started at 2, that is the second answer to arrive.
 */
package com.minonia.mct.sdk.content.transfer.utilities;

import com.minonia.p2p.callbacks.IMessageCallback;
import com.minonia.p2p.common.P2PException;

class TransferHandler$CompletionMessageCallback implements IMessageCallback {
    final TransferHandler handler;

    TransferHandler$CompletionMessageCallback(TransferHandler handler) {
        this.handler = handler;
    }

    @Override
    public final void onSuccess() {
        this.checkDone();
    }

    @Override
    public final void onError(P2PException exception) {
        this.checkDone();
    }

    @Override
    public final void onTimeout() {
        this.checkDone();
    }

    private void checkDone() {
        if (this.handler.pendingCallbacks.decrementAndGet() == 0) {
            this.handler.finishTransfer();
        }

    }
}
