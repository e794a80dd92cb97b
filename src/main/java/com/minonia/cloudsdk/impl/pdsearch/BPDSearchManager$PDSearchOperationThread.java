package com.minonia.cloudsdk.impl.pdsearch;

import com.minonia.cloudsdk.api.EPDOperationType;
import com.minonia.cloudsdk.api.pdsearch.IPDSearchManager$IPDSearchCallback;
import com.minonia.cloudsdk.impl.BPDManager$BPDOperationThread;
import com.minonia.cloudsdk.impl.BPDManager$OperationTask;

/**
 * The operation thread of a search: a search has no key, and the thread holds the search callback
 * of its operation.
 */
public class BPDSearchManager$PDSearchOperationThread extends BPDManager$BPDOperationThread {

    /**
     * Being transient, it is not kept if the thread object is serialized.
     */
    protected transient IPDSearchManager$IPDSearchCallback miPDSearchCallback;

    public BPDSearchManager$PDSearchOperationThread(EPDOperationType type, BPDManager$OperationTask task,
            IPDSearchManager$IPDSearchCallback callback) {
        super(type, null, task);
        this.miPDSearchCallback = callback;
    }
}
