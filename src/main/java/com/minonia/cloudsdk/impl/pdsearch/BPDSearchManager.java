/*
 * Base for search managers that runs each search operation on a
 * BPDSearchManager$PDSearchOperationThread tied to the caller's search callback, and hands that
 * thread to the inherited myStartNewTask.
 */
package com.minonia.cloudsdk.impl.pdsearch;

import android.content.Context;

import com.minonia.cloudsdk.api.EPDOperationType;
import com.minonia.cloudsdk.api.pdsearch.IPDSearchManager;
import com.minonia.cloudsdk.api.pdsearch.IPDSearchManager$IPDSearchCallback;
import com.minonia.cloudsdk.api.pdstorage.media.IPDMediaItem;
import com.minonia.cloudsdk.api.pdstorage.media.IPDMediaKey;
import com.minonia.cloudsdk.impl.BPDManager;
import com.minonia.cloudsdk.impl.BPDManager$OperationTask;

public abstract class BPDSearchManager<K extends IPDMediaKey, T extends IPDMediaItem<K>>
        extends BPDManager<K, T>
        implements IPDSearchManager {

    @Override
    protected void init(Context context, String opsStoreName) {
        super.init(context, opsStoreName);
    }

    protected String startNewTask(final EPDOperationType operationType,
            final IPDSearchManager$IPDSearchCallback cb,
            final BPDManager$OperationTask task) {
        // The thread gets the operation type, the task to run and the callback. myStartNewTask
        // receives null as its second argument, and its String result is returned unchanged.
        final BPDSearchManager$PDSearchOperationThread operationThread = new BPDSearchManager$PDSearchOperationThread(operationType,
                task,
                cb);
        return myStartNewTask(operationType, null, task, operationThread);
    }
}
