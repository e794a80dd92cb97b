package com.minonia.android.ui.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * A list that tells its action listener when the user scrolls it (while a finger moves it), how
 * far its content has moved, and when its data has been loaded (so a loading spinner can go) or
 * replaced.
 */
public class ItemsListView extends ListView {

    /**
     * Told about the list's scrolling and loading.
     */
    public interface OnListViewActionListener {
        void setScrolling(boolean scrolling);

        void onOffsetChanged(float offset);

        void hideProgressOnUi();

        void onRefreshComplete();
    }

    private final ItemsViewActions actions = new ItemsViewActions();

    public ItemsListView(Context context) {
        super(context);
    }

    public ItemsListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnListViewActionListener(OnListViewActionListener listener) {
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
