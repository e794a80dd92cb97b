/*
 * Holds the current transfer and cloud operations so that a single cancel call can stop both. The
 * setters replace whatever operation is held, and cancel stops each one that is set and then
 * clears it.
 */
package com.minonia.mct.sdk.transfer.dv.operations;

import com.minonia.util.Log;

public class TransferStatus {
    private final Log log;
    private volatile CloudOperation cloudOperation;
    /**
     * Current {@link TransferOperation}, canceled by {@link #cancel()}.
     */
    private volatile TransferOperation transferOperation;
    private volatile boolean authenticated;

    public TransferStatus(Log log) {
        this.log = log;
    }

    final void setAuthenticated(boolean authenticated) {
        this.authenticated = authenticated;
    }

    public final void setTransferOperation(TransferOperation transferOperation) {
        this.transferOperation = transferOperation;
    }

    public final void setCloudOperation(CloudOperation cloudOperation) {
        this.cloudOperation = cloudOperation;
    }

    /**
     * Each volatile field is read once into a local, so a setter running at the same time cannot
     * make the null check and the cancel call see different objects. The transfer is cancelled
     * before the cloud operation.
     */
    public final void cancel() {
        TransferOperation transferOperation = this.transferOperation;
        if (transferOperation != null) {
            transferOperation.cancel();
            this.transferOperation = null;
        }
        CloudOperation cloudOperation = this.cloudOperation;
        if (cloudOperation != null) {
            cloudOperation.cancel();
            this.cloudOperation = null;
        }
    }

}
