package com.minonia.cloudsdk.impl.pdstorage;

import com.minonia.cloudsdk.api.EPDOperationType;
import com.minonia.cloudsdk.api.IPDItem;
import com.minonia.cloudsdk.api.IPDKey;
import com.minonia.cloudsdk.api.pdstorage.IPDStorageManager;
import com.minonia.cloudsdk.impl.BPDManager$BPDOperationThread;
import com.minonia.cloudsdk.impl.BPDManager$OperationTask;

/**
 * The operation thread of a storage manager, holding the storage callback of its operation
 * {@link IPDStorageManager.IPDStorageCallback}.
 */
public class BPDStorageManager$PDStorageOperationThread<K extends IPDKey, T extends IPDItem<K>, O extends IPDStorageManager.IPDStorageCallback<K, T>> extends BPDManager$BPDOperationThread {

    /**
     * Read by getCallBack to reach the caller's callback. Being transient, it is not kept if the
     * thread object is serialized.
     */
    protected transient O miPDStorageCallback;

    public BPDStorageManager$PDStorageOperationThread(EPDOperationType type, IPDKey pdkey,
            BPDManager$OperationTask task, O miPDStorageCallback) {
        super(type, pdkey, task);
        this.miPDStorageCallback = miPDStorageCallback;
    }

}
