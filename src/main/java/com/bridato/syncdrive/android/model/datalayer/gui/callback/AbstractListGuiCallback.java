package com.bridato.syncdrive.android.model.datalayer.gui.callback;

import com.minonia.util.Log;

/**
 * Receives what a background list task delivers: pieces of data as they come (onDataReceived),
 * the whole result at the end (onSuccess), or the error that stopped it (onError). Each event is
 * optional for a subclass; by default a result is logged, and so is an error.
 *
 * @param <T> the type of the pieces of data
 */
public abstract class AbstractListGuiCallback<T> {

    private static final String TAG = "AbstractListGuiCallback";

    protected final Log log;

    public AbstractListGuiCallback(Log log) {
        this.log = log;
    }

    public void onDataReceived(T data) {
        log.d(TAG, "data received: ", data);
    }

    public void onSuccess(Object result) {
        log.d(TAG, "result: ", result);
    }

    public void onError(Exception exception) {
        log.e(TAG, "task failed: ", exception);
    }
}
