package com.minonia.syncdrive.android.nab.api;

/**
 * Told the final result of an asynchronous operation of the contacts sync.
 */
public interface IOperationObserver {
    void onEnd(OperationResult result);
}
