/*
 * Runs on the thread that RestoreCompletedActivity.onClick starts, and passes the activity and its
 * auto connection handler to startAutoConnection.
 */
package com.bridato.syncdrive.android.ui.cloudfallback.activities;

class RestoreCompletedActivity$StartAutoConnectionTask implements Runnable {
    RestoreCompletedActivity$StartAutoConnectionTask(RestoreCompletedActivity activity) {
        this.activity = activity;
    }

    public final void run() {
        RestoreCompletedActivity.startAutoConnection(this.activity, this.activity.mAutoConnectionHandler, true, false);
    }

    final RestoreCompletedActivity activity;

}
