/*
 * Holds the resume callback of one resume operation next to the base thread's type, key and task.
 * BPDStorageManager finds this thread by operation id with an instanceof check and forwards each
 * resume event to this callback after its registered observers.
 */
package com.minonia.cloudsdk.impl.pdstorage;

import com.minonia.cloudsdk.api.EPDOperationType;
import com.minonia.cloudsdk.api.IPDItem;
import com.minonia.cloudsdk.api.IPDKey;
import com.minonia.cloudsdk.api.pdstorage.IPDStorageManager;
import com.minonia.cloudsdk.impl.BPDManager$BPDOperationThread;
import com.minonia.cloudsdk.impl.BPDManager$OperationTask;

/**
 * The class containing the callback to resume an operation {@link IPDStorageResumeCallback}
 *
 */
public class BPDStorageManager$PDStorageResumeOperationThread<K extends IPDKey,T extends IPDItem<K>,R extends IPDStorageManager.IPDStorageResumeCallback<K,T>> extends BPDManager$BPDOperationThread {

    /**
     * May be null when the resume was started without a caller callback; readers skip null.
     */
    protected transient R miPDStorageResumeCallback;

    public BPDStorageManager$PDStorageResumeOperationThread(EPDOperationType type, IPDKey pdkey,
    		BPDManager$OperationTask task, R miPDStorageResumeCallback) {
        super(type, pdkey,task);
        this.miPDStorageResumeCallback = miPDStorageResumeCallback;
    }

}
