package com.minonia.android.ui.widgets;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.GridView;
import android.widget.ListAdapter;

/**
 * A grid of square tiles (as many columns as fit) that tells its action listener when the user
 * scrolls it, how far its content has moved and when its data has been loaded or replaced.
 */
public class SquareItemsGridView extends GridView {

    /**
     * Told about the grid's scrolling and loading.
     */
    public interface OnGridViewActionListener {
        void setScrolling(boolean scrolling);

        void onOffsetChanged(float offset);

        void hideProgressOnUi();

        void onRefreshComplete();
    }

    private OnGridViewActionListener listener;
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
    private ListAdapter observed;

    public SquareItemsGridView(Context context) {
        super(context);
        setNumColumns(AUTO_FIT);
    }

    public SquareItemsGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnGridViewActionListener(OnGridViewActionListener listener) {
        this.listener = listener;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        if (observed != null) {
            observed.unregisterDataSetObserver(observer);
        }
        observed = adapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(observer);
        }
        super.setAdapter(adapter);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (listener != null) {
            int action = ev.getActionMasked();
            if (action == MotionEvent.ACTION_MOVE) {
                listener.setScrolling(true);
            } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                listener.setScrolling(false);
            }
        }
        return super.onTouchEvent(ev);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (listener != null) {
            listener.onOffsetChanged(getChildCount() > 0 ? getChildAt(0).getTop() : 0);
        }
    }
}
