package com.bridato.syncdrive.android.model.util;

import android.os.Handler;

import com.minonia.util.Log;

/**
 * Runs a piece of work on a background thread and then a follow-up on the handler's thread (the
 * UI thread for a handler made there).
 */
public class AsyncTaskWrapper {

    private static final String TAG = "AsyncTaskWrapper";

    private final Log log;
    private final Handler handler;
    private final Runnable background;
    private final Runnable onDone;

    public AsyncTaskWrapper(Log log, Handler handler, Runnable background, Runnable onDone) {
        this.log = log;
        this.handler = handler;
        this.background = background;
        this.onDone = onDone;
    }

    public void execute() {
        new Thread(new Runnable() {

            @Override
            public void run() {
                try {
                    background.run();
                } catch (RuntimeException e) {
                    log.e(TAG, "background work failed: ", e);
                }
                if (onDone != null) {
                    handler.post(onDone);
                }
            }
        }, TAG).start();
    }
}
