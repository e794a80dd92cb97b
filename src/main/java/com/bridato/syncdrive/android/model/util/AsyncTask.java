package com.bridato.syncdrive.android.model.util;

import com.minonia.util.Log;

/**
 * The app's background task: an android.os.AsyncTask that carries the injected log.
 */
public abstract class AsyncTask<Params, Progress, Result> extends android.os.AsyncTask<Params, Progress, Result> {

    protected final Log log;

    public AsyncTask(Log log) {
        this.log = log;
    }
}
