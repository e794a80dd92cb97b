package com.minonia.android.ui.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListAdapter;

import com.minonia.android.ui.adapters.SlidesAdapterView;

/**
 * A row of slides filled from any list adapter (the shares of a snapshot, the summary groups of a
 * share).
 */
public class SlidesView extends SlidesAdapterView<ListAdapter> {

    public SlidesView(Context context) {
        super(context);
    }

    public SlidesView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
