package com.bridato.syncdrive.android.ui.nab.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.bridato.syncdrive.android.model.nab.exceptions.NabException;
import com.bridato.syncdrive.android.ui.R;
import com.bridato.syncdrive.android.ui.gui.dialogs.factory.DialogDetails;
import com.bridato.syncdrive.android.ui.gui.dialogs.factory.DialogFactory;
import com.minonia.syncdrive.android.nab.api.OperationResult;
import com.minonia.util.Log;

/**
 * The error dialogs of one screen: a message, a NAB error (the text for its code), or the failed
 * download of the configuration. Each dialog has an OK button.
 */
public class ErrorDisplayer {

    static final String TAG = "ErrorDisplayer";

    /** NabException code of a call that found no network. */
    public static final int ERROR_NO_NETWORK = 5;

    private final Activity activity;

    private final Log log;

    public ErrorDisplayer(Activity activity, Log log) {
        this.activity = activity;
        this.log = log;
    }

    /**
     * The user's text for a NAB error code.
     */
    static String getMessage(Context context, NabException error) {
        int code = error != null ? error.getErrorCode() : OperationResult.RESULT_FAILED;
        switch (code) {
            case ERROR_NO_NETWORK:
                return context.getString(R.string.nab_error_no_network);
            case OperationResult.RESULT_TOKEN_EXPIRED:
                return context.getString(R.string.nab_error_sign_in);
            case OperationResult.RESULT_INVALID_URL:
                return context.getString(R.string.nab_error_no_server);
            case OperationResult.RESULT_FAILED:
                return context.getString(R.string.nab_error_failed);
            default:
                return context.getString(R.string.nab_error_code, code);
        }
    }

    public void showErrorDialog(String message) {
        show(activity.getString(R.string.nab_error_title), message, null);
    }

    public void showErrorDialog(NabException error) {
        show(activity.getString(R.string.nab_error_title), getMessage(activity, error), null);
    }

    /**
     * The error dialog of a NAB call; with finishActivity, OK also closes the screen, and
     * cancelable lets back close the dialog.
     */
    public void displayErrorDialog(NabException error, boolean finishActivity, boolean cancelable) {
        AlertDialog dialog = show(activity.getString(R.string.nab_error_title), getMessage(activity, error),
                finishActivity ? new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        activity.finish();
                    }
                } : null);
        if (dialog != null) {
            dialog.setCancelable(cancelable);
        }
    }

    /**
     * The configuration could not be downloaded. OK runs the listener; without one it closes the
     * screen, which cannot go on without a configuration.
     */
    public void showSncConfigDownloadFailureDialog(DialogInterface.OnClickListener listener) {
        AlertDialog dialog = show(activity.getString(R.string.nab_config_error_title),
                activity.getString(R.string.nab_config_error_message), listener != null ? listener
                        : new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int which) {
                                activity.finish();
                            }
                        });
        if (dialog != null) {
            dialog.setCancelable(false);
        }
    }

    private AlertDialog show(String title, String message, DialogInterface.OnClickListener okListener) {
        log.w(TAG, title, ": ", message);
        if (activity.isFinishing()) {
            return null;
        }
        AlertDialog dialog = DialogFactory.createDialog(new DialogDetails(activity, DialogDetails.MessageType.WARNING,
                title, message, activity.getString(R.string.dialog_ok), okListener));
        dialog.setOwnerActivity(activity);
        dialog.show();
        return dialog;
    }
}
