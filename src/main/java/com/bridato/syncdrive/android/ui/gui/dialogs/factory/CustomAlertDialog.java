package com.bridato.syncdrive.android.ui.gui.dialogs.factory;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;

/**
 * The app's alert dialog, built from DialogDetails: an icon for the message kind, the title, the
 * message (with an optional extra paragraph) and the buttons that have text. A button without a
 * listener just closes the dialog.
 */
public class CustomAlertDialog extends AlertDialog {

    private static final DialogInterface.OnClickListener DISMISS = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
        }
    };

    public CustomAlertDialog(Context context, DialogDetails details, String extraText) {
        super(context);
        setIcon(details.getType() == DialogDetails.MessageType.WARNING
                ? android.R.drawable.ic_dialog_alert : android.R.drawable.ic_dialog_info);
        if (details.getTitle() != null) {
            setTitle(details.getTitle());
        }
        String message = details.getMessage();
        if (!TextUtils.isEmpty(extraText)) {
            message = message == null ? extraText : message + "\n\n" + extraText;
        }
        if (message != null) {
            setMessage(message);
        }
        if (details.getPositiveButtonText() != null) {
            setButton(BUTTON_POSITIVE, details.getPositiveButtonText(),
                    details.getPositiveListener() != null ? details.getPositiveListener() : DISMISS);
        }
        if (details.getNegativeButtonText() != null) {
            setButton(BUTTON_NEGATIVE, details.getNegativeButtonText(),
                    details.getNegativeListener() != null ? details.getNegativeListener() : DISMISS);
        }
    }

    public CustomAlertDialog(Context context, DialogDetails details) {
        this(context, details, null);
    }
}
