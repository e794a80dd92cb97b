package com.bridato.syncdrive.android.ui.gui.dialogs.factory;

import android.content.Context;
import android.content.DialogInterface;

/**
 * What a confirmation or information dialog shows: its kind, title, message and up to two buttons
 * with their click listeners. A button without text is left out of the dialog.
 */
public class DialogDetails {

    /**
     * The kind of message; it picks the dialog's icon.
     */
    public enum MessageType {
        INFORMATION, WARNING
    }

    private final Context context;
    private final MessageType type;
    private final String title;
    private final String message;
    private final String positiveButtonText;
    private final DialogInterface.OnClickListener positiveListener;
    private final String negativeButtonText;
    private final DialogInterface.OnClickListener negativeListener;

    public DialogDetails(Context context, MessageType type, String title, String message,
            String positiveButtonText, DialogInterface.OnClickListener positiveListener,
            String negativeButtonText, DialogInterface.OnClickListener negativeListener) {
        this.context = context;
        this.type = type;
        this.title = title;
        this.message = message;
        this.positiveButtonText = positiveButtonText;
        this.positiveListener = positiveListener;
        this.negativeButtonText = negativeButtonText;
        this.negativeListener = negativeListener;
    }

    /**
     * A dialog with one button.
     */
    public DialogDetails(Context context, MessageType type, String title, String message,
            String positiveButtonText, DialogInterface.OnClickListener positiveListener) {
        this(context, type, title, message, positiveButtonText, positiveListener, null, null);
    }

    public Context getContext() {
        return context;
    }

    public MessageType getType() {
        return type;
    }

    public String getTitle() {
        return title;
    }

    public String getMessage() {
        return message;
    }

    public String getPositiveButtonText() {
        return positiveButtonText;
    }

    public DialogInterface.OnClickListener getPositiveListener() {
        return positiveListener;
    }

    public String getNegativeButtonText() {
        return negativeButtonText;
    }

    public DialogInterface.OnClickListener getNegativeListener() {
        return negativeListener;
    }
}
