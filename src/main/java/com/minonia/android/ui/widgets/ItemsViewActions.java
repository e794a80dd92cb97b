package com.minonia.android.ui.widgets;

import android.database.DataSetObserver;
import android.view.MotionEvent;
import android.widget.AbsListView;
import android.widget.ListAdapter;

/**
 * What ItemsListView and SquareItemsGridView tell their action listener: the user's scrolling, how
 * far the content has moved, and when the adapter's data has been loaded or replaced.
 */
final class ItemsViewActions {

    ItemsListView.OnListViewActionListener listener;
    private ListAdapter observed;
    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            if (listener != null) {
                listener.hideProgressOnUi();
            }
        }

        @Override
        public void onInvalidated() {
            if (listener != null) {
                listener.onRefreshComplete();
            }
        }
    };

    /** Watches the view's new adapter instead of the one before. */
    void observe(ListAdapter adapter) {
        if (observed != null) {
            observed.unregisterDataSetObserver(observer);
        }
        observed = adapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(observer);
        }
    }

    void onTouchEvent(MotionEvent ev) {
        if (listener != null) {
            int action = ev.getActionMasked();
            if (action == MotionEvent.ACTION_MOVE) {
                listener.setScrolling(true);
            } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                listener.setScrolling(false);
            }
        }
    }

    void onScrollChanged(AbsListView view) {
        if (listener != null) {
            listener.onOffsetChanged(view.getChildCount() > 0 ? view.getChildAt(0).getTop() : 0);
        }
    }
}
