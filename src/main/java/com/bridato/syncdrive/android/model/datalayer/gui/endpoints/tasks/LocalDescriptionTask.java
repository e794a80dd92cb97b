package com.bridato.syncdrive.android.model.datalayer.gui.endpoints.tasks;

import com.bridato.syncdrive.android.model.datalayer.gui.callback.AbstractListGuiCallback;
import com.bridato.syncdrive.android.model.gui.description.local.LocalDescriptionChecker;
import com.bridato.syncdrive.android.model.util.AsyncTask;
import com.minonia.util.Log;

/**
 * Checks in the background what content of a kind is on the device (see LocalDescriptionChecker)
 * and hands the answer to the callback's onDataReceived: a Boolean for ONLY_CONTAINS, the Integer
 * count for COUNT.
 */
public class LocalDescriptionTask extends AsyncTask<Void, Void, Object> {

    /**
     * What the task answers.
     */
    public enum LocalCheckingType {
        ONLY_CONTAINS, COUNT
    }

    private final LocalDescriptionChecker checker;
    private final String kind;
    private final LocalCheckingType checkingType;
    private final AbstractListGuiCallback<Object> callback;

    public LocalDescriptionTask(Log log, LocalDescriptionChecker checker, String kind, LocalCheckingType checkingType,
            AbstractListGuiCallback<Object> callback) {
        super(log);
        this.checker = checker;
        this.kind = kind;
        this.checkingType = checkingType;
        this.callback = callback;
    }

    @Override
    protected Object doInBackground(Void... params) {
        try {
            int count = checker.count(kind);
            return checkingType == LocalCheckingType.COUNT ? (Object) Integer.valueOf(count) : Boolean.valueOf(count > 0);
        } catch (RuntimeException e) {
            return e;
        }
    }

    @Override
    protected void onPostExecute(Object result) {
        if (result instanceof Exception) {
            callback.onError((Exception) result);
        } else {
            callback.onDataReceived(result);
        }
    }
}
