package com.bridato.syncdrive.android.ui.gui.dialogs.fileactions.handlers;

import android.app.Activity;
import android.app.Dialog;

import com.bridato.syncdrive.android.model.gui.dialogs.fileactions.handlers.ProgressHandler;

/**
 * Base of the progress handlers that show a download in dialogs over an activity; showing and
 * hiding a dialog go to the activity's UI thread.
 */
public abstract class AbstractProgressHandler implements ProgressHandler {

    protected Activity activity;

    protected void showDialog(final Dialog dialog) {
        if (dialog == null || activity == null) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!activity.isFinishing() && !dialog.isShowing()) {
                    dialog.show();
                }
            }
        });
    }

    protected void hideDialog(final Dialog dialog) {
        if (dialog == null || activity == null) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        });
    }
}
