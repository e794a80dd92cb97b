package com.minonia.android.ui.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.bridato.syncdrive.android.ui.R;

/**
 * The button row of the app's dialog-style screens and dialogs: a negative and a positive button
 * (ids negative_button and positive_button, "Cancel" and "OK" until set), or a single button (id
 * dialog_button) once setButton is used. Listeners get the button that was pressed, so they can
 * tell the buttons apart by id.
 */
public class DialogButtons extends LinearLayout {

    private final Button negativeButton;
    private final Button positiveButton;
    private final Button singleButton;

    public DialogButtons(Context context) {
        this(context, null);
    }

    public DialogButtons(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        negativeButton = addButton(context, R.id.negative_button, context.getString(android.R.string.cancel));
        positiveButton = addButton(context, R.id.positive_button, context.getString(android.R.string.ok));
        singleButton = addButton(context, R.id.dialog_button, context.getString(android.R.string.ok));
        singleButton.setVisibility(GONE);
    }

    private Button addButton(Context context, int id, String text) {
        Button button = new Button(context);
        button.setId(id);
        button.setText(text);
        addView(button, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        return button;
    }

    public final void setPositiveButton(String text, View.OnClickListener listener) {
        positiveButton.setText(text);
        positiveButton.setOnClickListener(listener);
        positiveButton.setVisibility(VISIBLE);
    }

    public final void setNegativeButton(String text, View.OnClickListener listener) {
        negativeButton.setText(text);
        negativeButton.setOnClickListener(listener);
        negativeButton.setVisibility(VISIBLE);
    }

    /**
     * Shows one button only, in place of the negative and positive ones.
     */
    public final void setButton(String text, View.OnClickListener listener) {
        negativeButton.setVisibility(GONE);
        positiveButton.setVisibility(GONE);
        singleButton.setText(text);
        singleButton.setOnClickListener(listener);
        singleButton.setVisibility(VISIBLE);
    }

    public final void setOnPositiveClickListener(View.OnClickListener listener) {
        positiveButton.setOnClickListener(listener);
    }

    public final void setOnNegativeClickListener(View.OnClickListener listener) {
        negativeButton.setOnClickListener(listener);
    }

    public final void setPositiveEnabled(boolean enabled) {
        positiveButton.setEnabled(enabled);
    }
}
