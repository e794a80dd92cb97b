package com.bridato.syncdrive.android.ui.nab.util;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.bridato.syncdrive.android.model.nab.exceptions.NabException;
import com.bridato.syncdrive.android.ui.R;
import com.minonia.util.Log;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Hands out the error dialogs of a screen (newErrorDisplayer) and shows errors that have no screen
 * of their own as a toast (showError).
 */
@Singleton
public class ErrorDisplayFactory {

    private final Context context;

    private final Log log;

    @Inject
    public ErrorDisplayFactory(Context context, Log log) {
        this.context = context;
        this.log = log;
    }

    public ErrorDisplayer newErrorDisplayer(Activity activity) {
        return new ErrorDisplayer(activity, log);
    }

    /**
     * A toast with the error's text: a NAB error's message for its code, else the exception's
     * message, else the generic error text.
     */
    public void showError(Throwable error) {
        String message;
        if (error instanceof NabException) {
            message = ErrorDisplayer.getMessage(context, (NabException) error);
        } else if (error != null && !TextUtils.isEmpty(error.getMessage())) {
            message = error.getMessage();
        } else {
            message = context.getString(R.string.nab_error_generic);
        }
        log.w("ErrorDisplayFactory", "error shown: ", message);
        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
    }
}
