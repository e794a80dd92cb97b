package com.minonia.syncdrive.android.nab;

import com.minonia.syncdrive.android.nab.api.IOperationObserver;
import com.minonia.syncdrive.android.nab.api.OperationResult;

/**
 * Wakes the task waiting in connectProxy once the proxy's connection attempt has ended.
 */
class WsgServiceAsyncTask$ProxyConnectObserver implements IOperationObserver {

    final WsgServiceAsyncTask task;

    WsgServiceAsyncTask$ProxyConnectObserver(WsgServiceAsyncTask task) {
        this.task = task;
    }

    @Override
    public void onEnd(OperationResult result) {
        synchronized (this) {
            notifyAll();
        }
    }
}
