package com.bridato.syncdrive.android.ui.gui.dialogs.factory;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Builds and shows the app's dialogs: alert dialogs from DialogDetails, wait and progress dialogs,
 * and a one-button information dialog. Showing is skipped once the owning activity is finishing,
 * so a late call cannot leak a window. The factory
 * keeps the progress dialog it last showed with showProgressDialog so dismissProgressDialog can
 * close it.
 */
@Singleton
public class DialogFactory {

    /**
     * Told when the user cancels a progress dialog (back key).
     */
    public interface IProgressCancellationListener {
        void onCancel();
    }

    private Dialog currentProgressDialog;

    @Inject
    public DialogFactory() {
    }

    /**
     * An alert dialog for the details; the caller shows it.
     */
    public static CustomAlertDialog createDialog(DialogDetails details) {
        return new CustomAlertDialog(details.getContext(), details);
    }

    /**
     * An alert dialog for the details with extraText as a further paragraph under the message.
     */
    public static CustomAlertDialog createDialog(DialogDetails details, String extraText) {
        return new CustomAlertDialog(details.getContext(), details, extraText);
    }

    /**
     * A warning dialog from string resources with one button that runs listener.
     */
    public static CustomAlertDialog createDialog(Context context, int titleId, int messageId,
            int buttonTextId, DialogInterface.OnClickListener listener) {
        return createDialog(new DialogDetails(context, DialogDetails.MessageType.WARNING,
                context.getString(titleId), context.getString(messageId),
                context.getString(buttonTextId), listener));
    }

    /**
     * An indeterminate spinner; the caller shows it.
     */
    public Dialog createWaitDialog(Activity activity, boolean cancelable, String message,
            DialogInterface.OnCancelListener cancelListener) {
        ProgressDialog dialog = new ProgressDialog(activity);
        dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        dialog.setIndeterminate(true);
        dialog.setCancelable(cancelable);
        if (message != null) {
            dialog.setMessage(message);
        }
        if (cancelListener != null) {
            dialog.setOnCancelListener(cancelListener);
        }
        return dialog;
    }

    /**
     * A progress dialog (spinner style; callers may switch it to a bar). When the user cancels it
     * the listener is told.
     */
    public Dialog createProgressDialog(Activity activity, boolean cancelable, String message,
            final IProgressCancellationListener cancellationListener) {
        ProgressDialog dialog = new ProgressDialog(activity);
        dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        dialog.setMax(100);
        dialog.setCancelable(cancelable || cancellationListener != null);
        if (message != null) {
            dialog.setMessage(message);
        }
        if (cancellationListener != null) {
            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface d) {
                    cancellationListener.onCancel();
                }
            });
        }
        return dialog;
    }

    /**
     * Creates and shows a progress dialog and remembers it for dismissProgressDialog.
     */
    public Dialog showProgressDialog(Activity activity, boolean cancelable, String message,
            IProgressCancellationListener cancellationListener) {
        dismissProgressDialog(true);
        Dialog dialog = createProgressDialog(activity, cancelable, message, cancellationListener);
        synchronized (this) {
            currentProgressDialog = dialog;
        }
        showDialog(activity, dialog);
        return dialog;
    }

    /**
     * Closes the progress dialog shown by showProgressDialog; with forget the factory also lets go
     * of it, otherwise it can be shown again later.
     */
    public void dismissProgressDialog(boolean forget) {
        Dialog dialog;
        synchronized (this) {
            dialog = currentProgressDialog;
            if (forget) {
                currentProgressDialog = null;
            }
        }
        if (dialog != null && dialog.isShowing()) {
            Context context = dialog.getOwnerActivity() != null ? dialog.getOwnerActivity() : dialog.getContext();
            dismissDialog(context instanceof Activity ? (Activity) context : null, dialog);
        }
    }

    /**
     * Shows a one-button information dialog; onOk runs when the button is pressed.
     */
    public Dialog showInfoDialog(Activity activity, String message, final Runnable onOk) {
        AlertDialog dialog = createDialog(new DialogDetails(activity, DialogDetails.MessageType.INFORMATION,
                null, message, activity.getString(android.R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        d.dismiss();
                        if (onOk != null) {
                            onOk.run();
                        }
                    }
                }));
        dialog.setOwnerActivity(activity);
        showDialog(activity, dialog);
        return dialog;
    }

    /**
     * Shows the dialog unless the activity is gone or finishing.
     */
    public void showDialog(Activity activity, Dialog dialog) {
        if (dialog == null || dialog.isShowing()) {
            return;
        }
        if (activity != null && activity.isFinishing()) {
            return;
        }
        if (activity != null && dialog.getOwnerActivity() == null) {
            dialog.setOwnerActivity(activity);
        }
        dialog.show();
    }

    /**
     * Dismisses the dialog if it is showing.
     */
    public void dismissDialog(Activity activity, Dialog dialog) {
        if (dialog == null || !dialog.isShowing()) {
            return;
        }
        try {
            dialog.dismiss();
        } catch (IllegalArgumentException e) {
            // the window was already detached from the window manager
        }
    }
}
