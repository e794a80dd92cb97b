package com.minonia.cloudsdk.impl.browsable.local;

import com.minonia.cloudsdk.api.EPDOperationType;
import com.minonia.cloudsdk.api.IPDItem;
import com.minonia.cloudsdk.api.IPDKey;
import com.minonia.cloudsdk.api.pdstorage.IPDStorageManager;
import com.minonia.cloudsdk.impl.BPDManager$BPDOperationThread;
import com.minonia.cloudsdk.impl.BPDManager$OperationTask;

/**
 * The operation thread of a local browsable manager, holding the storage callback given with the
 * operation (the local managers pass none and notify their own callbacks from the task).
 *
 * @param <K> the key type of the browsed items
 * @param <C> the key type of the storage callback
 */
public class PDBrowsableOperationThread<K extends IPDKey, C extends IPDKey> extends BPDManager$BPDOperationThread {

    /**
     * Being transient, it is not kept if the thread object is serialized.
     */
    protected transient IPDStorageManager.IPDStorageCallback<C, IPDItem<C>> miPDStorageCallback;

    public PDBrowsableOperationThread(EPDOperationType type, K pdKey, BPDManager$OperationTask task,
            IPDStorageManager.IPDStorageCallback<C, IPDItem<C>> callback) {
        super(type, pdKey, task);
        this.miPDStorageCallback = callback;
    }
}
