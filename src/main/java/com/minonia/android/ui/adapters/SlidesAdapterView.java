/*
 * Shows every item of a ListAdapter as a child view in a horizontal row and rebuilds all the
 * children whenever the adapter reports a change or an invalidation. setAdapter moves the one
 * data-set observer from the old adapter to the new one and then fills the row at once, so the row
 * matches the current adapter. Each slide gets its own click handler that reports the tap with its
 * position and the adapter's item id.
 */
package com.minonia.android.ui.adapters;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

/**
 * A row of slides: one view per item of its adapter, laid out side by side and made again when
 * the adapter's data changes. A tap on a slide goes to the slide click listener.
 *
 * @param <T> the type of the adapter
 */
public class SlidesAdapterView<T extends ListAdapter> extends LinearLayout {

    private T adapter;
    private SlidesAdapterView$OnItemClickListener onSlideClickListener;
    /**
     * One observer instance is kept so that the same object can be unregistered from the previous
     * adapter.
     */
    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            populate();
        }

        @Override
        public void onInvalidated() {
            populate();
        }
    };

    public SlidesAdapterView(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
    }

    public SlidesAdapterView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public void setAdapter(T adapter) {
        // Without this, the old adapter would keep rebuilding this row after being replaced.
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(observer);
        }
        this.adapter = adapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(observer);
        }
        populate();
    }

    public T getAdapter() {
        return adapter;
    }

    public void setOnSlideClickListener(SlidesAdapterView$OnItemClickListener listener) {
        this.onSlideClickListener = listener;
    }

    private void populate() {
        removeAllViews();
        if (adapter == null) {
            return;
        }
        for (int i = 0; i < adapter.getCount(); i++) {
            final int position = i;
            // A null convertView means no view is reused, so every rebuild asks the adapter for
            // fresh views.
            final View slide = adapter.getView(i, null, this);
            slide.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener is read at tap time, so one set after the row was filled still
                    // gets the taps.
                    if (onSlideClickListener != null) {
                        onSlideClickListener.onItemClick(SlidesAdapterView.this, slide, position, adapter.getItemId(position));
                    }
                }
            });
            addView(slide);
        }
    }
}
