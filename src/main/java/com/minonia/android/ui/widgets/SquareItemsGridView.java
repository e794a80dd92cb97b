package com.minonia.android.ui.widgets;

import android.content.Context;
import android.content.res.TypedArray;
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
    public interface OnGridViewActionListener extends ItemsListView.OnListViewActionListener {
    }

    private final ItemsViewActions actions = new ItemsViewActions();

    public SquareItemsGridView(Context context) {
        super(context);
        setNumColumns(AUTO_FIT);
    }

    public SquareItemsGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, new int[] {android.R.attr.numColumns});
        if (!a.hasValue(0)) {
            setNumColumns(AUTO_FIT);
        }
        a.recycle();
    }

    public void setOnGridViewActionListener(OnGridViewActionListener listener) {
        actions.listener = listener;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        actions.observe(adapter);
        super.setAdapter(adapter);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        actions.onTouchEvent(ev);
        return super.onTouchEvent(ev);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        actions.onScrollChanged(this);
    }
}
