/*
 * Each call to create returns a fresh background task. Its doInBackground builds a documents-only
 * local file browser, counts the files and returns either the count or the caught
 * RuntimeException. Its onPostExecute then sends an Exception to onError and anything else to
 * onDataReceived.
 */
package com.bridato.syncdrive.android.model.datalayer.gui.endpoints.tasks;

import com.bridato.syncdrive.android.model.datalayer.gui.callback.AbstractListGuiCallback;
import com.bridato.syncdrive.android.model.datalayer.gui.endpoints.impl.LocalFileBrowserFactory;
import com.bridato.syncdrive.android.model.util.AsyncTask;
import com.minonia.util.Log;

import javax.inject.Inject;

/**
 * Makes tasks that count the documents on the device (the local file browser, documents only) in
 * the background; the callback's onDataReceived gets the Integer count.
 */
public class LocalDocumentsTaskFactory {

    private final Log log;
    private final LocalFileBrowserFactory localFileBrowserFactory;

    @Inject
    public LocalDocumentsTaskFactory(Log log, LocalFileBrowserFactory localFileBrowserFactory) {
        this.log = log;
        this.localFileBrowserFactory = localFileBrowserFactory;
    }

    public AsyncTask<Void, Void, Object> create(final AbstractListGuiCallback<Object> callback) {
        return new AsyncTask<Void, Void, Object>(log) {
            @Override
            protected Object doInBackground(Void... params) {
                try {
                    // A new browser is requested on every run; an empty listing gives Integer 0,
                    // not an error.
                    return Integer.valueOf(localFileBrowserFactory.create(true).listFiles().size());
                } catch (RuntimeException e) {
                    // The exception is returned rather than thrown, so the failure reaches
                    // onPostExecute as the task's result, which is the only place the callback is
                    // called.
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
        };
    }
}
