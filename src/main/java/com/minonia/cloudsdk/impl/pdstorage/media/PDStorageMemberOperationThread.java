package com.minonia.cloudsdk.impl.pdstorage.media;

import com.minonia.cloudsdk.api.EPDOperationType;
import com.minonia.cloudsdk.api.pdstorage.media.IPDGroupspaceKey;
import com.minonia.cloudsdk.api.pdstorage.media.IPDGroupspaceStorageManager;
import com.minonia.cloudsdk.impl.BPDManager$BPDOperationThread;
import com.minonia.cloudsdk.impl.BPDManager$OperationTask;

/**
 * The operation thread of a groupspace member operation (add, update, remove or list members),
 * holding the members callback of its operation.
 */
public class PDStorageMemberOperationThread<C extends IPDGroupspaceStorageManager.IPDGroupspaceStorageMembersCallback>
        extends BPDManager$BPDOperationThread {

    /**
     * Being transient, it is not kept if the thread object is serialized.
     */
    protected transient C miPDStorageMembersCallback;

    public PDStorageMemberOperationThread(EPDOperationType type, IPDGroupspaceKey pdkey,
            BPDManager$OperationTask task, C miPDStorageMembersCallback) {
        super(type, pdkey, task);
        this.miPDStorageMembersCallback = miPDStorageMembersCallback;
    }

}
