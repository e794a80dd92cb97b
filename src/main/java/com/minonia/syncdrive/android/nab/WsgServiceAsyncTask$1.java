package com.minonia.syncdrive.android.nab;

import com.minonia.syncdrive.android.nab.api.IOperationObserver;
import com.minonia.syncdrive.android.nab.api.OperationResult;

/**
 * Wakes the task waiting in connectProxy once the proxy's connection attempt has ended.
 */
class WsgServiceAsyncTask$1 implements IOperationObserver {

    final WsgServiceAsyncTask task;

    WsgServiceAsyncTask$1(WsgServiceAsyncTask task) {
        this.task = task;
    }

    @Override
    public void onEnd(OperationResult result) {
        synchronized (this) {
            notifyAll();
        }
    }
}
