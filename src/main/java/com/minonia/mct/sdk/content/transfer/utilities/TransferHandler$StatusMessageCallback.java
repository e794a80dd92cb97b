package com.minonia.mct.sdk.content.transfer.utilities;

import com.minonia.p2p.callbacks.IMessageCallback;
import com.minonia.p2p.common.P2PException;

/**
 * Answer callback of the "started" and "progress" status messages. The transfer does not wait on
 * them, so the answer is only logged.
 */
class TransferHandler$StatusMessageCallback implements IMessageCallback {
    final TransferHandler handler;

    TransferHandler$StatusMessageCallback(TransferHandler handler) {
        this.handler = handler;
    }

    @Override
    public final void onSuccess() {
        Logging.debug("mobileContentTransfer_Transfer", "status message delivered");
    }

    @Override
    public final void onError(P2PException exception) {
        Logging.logWithThrowable("mobileContentTransfer_Transfer", "status message failed", exception);
    }

    @Override
    public final void onTimeout() {
        Logging.info("mobileContentTransfer_Transfer", "status message timed out");
    }
}
