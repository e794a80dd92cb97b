package com.bridato.syncdrive.android.model.nab.util;

import android.os.AsyncTask;

import javax.inject.Inject;

/**
 * Runs the app's background tasks on the shared thread pool, so that they run side by side.
 */
public class AsyncTaskHandler {

    @Inject
    public AsyncTaskHandler() {
    }

    @SafeVarargs
    public final <Params, Progress, Result> AsyncTask<Params, Progress, Result> executeAsyncTask(
            AsyncTask<Params, Progress, Result> task, Params... params) {
        return task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
    }
}
