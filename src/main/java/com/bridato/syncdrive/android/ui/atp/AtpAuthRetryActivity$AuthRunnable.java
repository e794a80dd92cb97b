/*
 * Runs one authentication attempt on a worker thread, then clears the activity's authThread under
 * its lock so stopAuthThread no longer sees a finished thread.
 */
package com.bridato.syncdrive.android.ui.atp;

public class AtpAuthRetryActivity$AuthRunnable implements Runnable {
    final AtpAuthRetryActivity activity;
    private boolean forceRefresh = false;

    public AtpAuthRetryActivity$AuthRunnable(final AtpAuthRetryActivity activity, boolean forceRefresh) {
        this.activity = activity;
        this.forceRefresh = forceRefresh;
    }

    @Override
    public void run() {
        activity.runAuthentication(forceRefresh);
        synchronized (activity.lock) {
            activity.authThread = null;
        }
    }
}
