package com.minonia.mct.ui.controls;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

/**
 * The time line choice of the content selection ("last month", "last year", "everything", ...):
 * the entries show labels, and each stands for a number (the time line, in days; -1 for no limit)
 * that getDirection gives for the selected entry.
 */
public class TransferContentSpinner extends Spinner {

    private int[] values = new int[0];

    public TransferContentSpinner(Context context) {
        super(context);
    }

    public TransferContentSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Fills the spinner from a string array of labels and an integer array of their values.
     */
    public final void setEntries(Context context, int labelsResId, int valuesResId) {
        values = context.getResources().getIntArray(valuesResId);
        ArrayAdapter<CharSequence> adapter = new ArrayAdapter<CharSequence>(context,
                android.R.layout.simple_spinner_item, context.getResources().getTextArray(labelsResId));
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        setAdapter(adapter);
    }

    /**
     * The value of the selected entry, -1 when there is none.
     */
    public final int getDirection() {
        int position = getSelectedItemPosition();
        return position >= 0 && position < values.length ? values[position] : -1;
    }
}
