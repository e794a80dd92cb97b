/*
 * Logs a status reported by the sign-in page. When the activity can still show windows, it also
 * builds a warning dialog with that status in its message and shows it through the DialogFactory
 * instance.
 */
package com.bridato.syncdrive.android.ui.gui.views;

import android.app.Activity;
import android.app.AlertDialog;

import com.bridato.syncdrive.android.ui.R;
import com.bridato.syncdrive.android.ui.gui.dialogs.factory.DialogDetails;
import com.bridato.syncdrive.android.ui.gui.dialogs.factory.DialogFactory;
import com.minonia.util.Log;

/**
 * Tells the user that the sign-in page reported an error: a warning dialog with the status the
 * page gave.
 */
public class WebAuthErrorDisplayer {

    private static final String TAG = "WebAuthErrorDisplayer";

    private final Log log;
    private final DialogFactory dialogFactory;
    private final Activity activity;

    public WebAuthErrorDisplayer(Log log, DialogFactory dialogFactory, Activity activity) {
        this.log = log;
        this.dialogFactory = dialogFactory;
        this.activity = activity;
    }

    public void display(String status) {
        log.w(TAG, "web sign-in reported ", status);
        // The status is logged before this check, so it is recorded even when no dialog can be
        // shown; a null or finishing activity gets no dialog.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        AlertDialog dialog = DialogFactory.createDialog(new DialogDetails(activity, DialogDetails.MessageType.WARNING,
                activity.getString(R.string.web_auth_error_title),
                activity.getString(R.string.web_auth_error_message, status == null ? "" : status),
                activity.getString(android.R.string.ok), null));
        // Ties the dialog to the activity before it is handed to showDialog.
        dialog.setOwnerActivity(activity);
        dialogFactory.showDialog(activity, dialog);
    }
}
