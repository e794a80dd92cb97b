package com.minonia.mct.sdk.content.transfer.utilities;

/**
 * Lets TransferHandler.cancel return without waiting on remoteStorage.cancel.
 */
class TransferHandler$1 implements Runnable {
    final TransferHandler handler;

    TransferHandler$1(TransferHandler handler) {
        this.handler = handler;
    }

    @Override
    public void run() {
        this.handler.remoteStorage.cancel();
    }
}
