/*
 * When run, calls cancel on the handler's remoteStorage on whichever thread runs it, not on the
 * thread that created it.
 */
package com.minonia.mct.sdk.content.transfer.utilities;

/**
 * Lets TransferHandler.cancel return without waiting on remoteStorage.cancel.
 */
class TransferHandler$CancelRemoteStorage implements Runnable {
    final TransferHandler handler;

    TransferHandler$CancelRemoteStorage(TransferHandler handler) {
        this.handler = handler;
    }

    @Override
    public void run() {
        this.handler.remoteStorage.cancel();
    }
}
