package com.bridato.syncdrive.android.model.datalayer.gui.callback;

/**
 * Receives the outcome of a background task: its result, an error, or progress on the way.
 *
 * @param <T> the type of the result
 */
public interface GuiCallback<T> {

    void onSuccess(T result);

    /**
     * @return true when the callback handled the error
     */
    boolean onError(Exception error);

    void onProgress(Object progress);
}
