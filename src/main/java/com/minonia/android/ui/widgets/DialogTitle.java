package com.minonia.android.ui.widgets;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * The title line of the app's dialog-style screens and dialogs: a bold text.
 */
public class DialogTitle extends TextView {

    public DialogTitle(Context context) {
        this(context, null);
    }

    public DialogTitle(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTypeface(getTypeface(), Typeface.BOLD);
    }

    public final void setTitle(int resId) {
        setText(resId);
    }

    public final void setTitle(CharSequence title) {
        setText(title);
    }
}
