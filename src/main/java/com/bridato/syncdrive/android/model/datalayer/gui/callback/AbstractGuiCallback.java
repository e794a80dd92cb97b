package com.bridato.syncdrive.android.model.datalayer.gui.callback;

/**
 * Receives the result of a background task. Errors and progress are optional for a subclass: an
 * error is left unhandled (false) and progress is ignored unless it overrides them.
 *
 * @param <T> the type of the result
 */
public abstract class AbstractGuiCallback<T> implements GuiCallback<T> {

    @Override
    public abstract void onSuccess(T result);

    @Override
    public boolean onError(Exception error) {
        return false;
    }

    @Override
    public void onProgress(Object progress) {
    }
}
