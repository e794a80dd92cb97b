package com.minonia.cloudsdk.impl.browsable.local;

import android.content.Context;

import com.minonia.cloudsdk.api.CloudSDKException;
import com.minonia.cloudsdk.api.EPDOperationType;
import com.minonia.cloudsdk.api.IPDItem;
import com.minonia.cloudsdk.api.IPDKey;
import com.minonia.cloudsdk.api.pdsearch.IPDSearchManager$IPDSearchCallback;
import com.minonia.cloudsdk.api.pdsearch.PDSearchManagerException;
import com.minonia.cloudsdk.api.pdstorage.IPDStorageManager;
import com.minonia.cloudsdk.impl.BPDManager$OperationTask;
import com.minonia.cloudsdk.impl.BPDManager;

/**
 * Abstract class to browsable items.
 *
 * @param <K> The descendant that implements the interface IPDKey.
 * @param <T> The descendant to browse across.
 */
public abstract class BPDLocalBrowsableManager<K extends IPDKey, T extends IPDItem<K>>
        extends BPDManager<K, T> {

    // Tag used for logging
    private static final String TAG = "BPDLocalBrowsableManager";

    /**
     * Interface used by the clients that register to be notified when an operation finishes.
     */
    protected IPDStorageManager.IPDStorageCallback<IPDKey, IPDItem<IPDKey>> mPDStorageCallback;

    /**
     * Cancellation is not supported; does nothing.
     */
    public void cancel(String operationId) {
    }

    protected void init(Context context, String name) {
        super.init(context, name);
    }

    public void close() {
        super.close();
    }

    /**
     * Check environment and convert exception if it appears.
     */
    protected boolean checkEnvironment(IPDSearchManager$IPDSearchCallback callback) {
        // Returns false and reports the problem to callback when the environment is not usable.
        // With a null callback, the failure shows only in the return value.
        CloudSDKException cloudSDkException = checkEnvironment();
        if (cloudSDkException != null) {
            // Notify Error
            if (callback != null) {
                callback.onError(new PDSearchManagerException(cloudSDkException));
            }
            return false;
        }
        return true;
    }

    /**
     * Wraps the task in a PDBrowsableOperationThread carrying the type, key and storage callback,
     * and returns the id given by myStartNewTask. The local managers here pass a null storage
     * callback and notify their own callbacks from inside the task.
     */
    protected String startNewTask(EPDOperationType pdOperationType, K pdKey,
                                  IPDStorageManager.IPDStorageCallback<IPDKey,
                                          IPDItem<IPDKey>> pdCallback, final BPDManager$OperationTask
                                          operationTask) {
        PDBrowsableOperationThread<K, IPDKey> operationThread =
                new PDBrowsableOperationThread<K, IPDKey>(pdOperationType, pdKey,
                        operationTask, pdCallback);
        return myStartNewTask(pdOperationType, pdKey, operationTask, operationThread);
    }
}
