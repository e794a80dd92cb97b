package com.bridato.syncdrive.android.model.datalayer.gui.callback;

/**
 * Receives the result of a background task.
 *
 * @param <T> the type of the result
 */
public abstract class AbstractGuiCallback<T> {

    public abstract void onSuccess(T result);
}
