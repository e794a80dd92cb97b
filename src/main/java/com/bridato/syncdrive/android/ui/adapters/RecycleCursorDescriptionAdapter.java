/*
 * Puts a list adapter's cells into a RecyclerView. Each recycler cell is a FrameLayout that holds
 * the view the wrapped CursorDescriptionItemAdapter makes for that position. A DataSetObserver
 * turns every change of the wrapped adapter into a full redraw. Count, items, paging and page size
 * all come from the wrapped adapter, so getItemCount and getCount return the same number.
 * setOffset turns the wrapped adapter's scrolling flag on or off.
 */
package com.bridato.syncdrive.android.ui.adapters;

import android.database.DataSetObserver;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.bridato.syncdrive.android.model.adapters.paging.PagingAdapter;

/**
 * Shows a share listing's cells in a RecyclerView (the staggered mode): each cell is made by the
 * wrapped list adapter, and the wrapped adapter's changes redraw the recycler. Paging goes to the
 * wrapped adapter. A tap on a cell is reported with its position.
 */
public class RecycleCursorDescriptionAdapter extends RecyclerView.Adapter<RecycleCursorDescriptionAdapter.CellHolder>
        implements PagingAdapter {

    /**
     * Told which cell was tapped.
     */
    public interface OnItemClickListener {
        void onRecycleItemClick(ViewGroup parent, View view, int position);
    }

    /**
     * Keeps the frame that carries the wrapped adapter's cell; the recycler moves the frame, not
     * the cell.
     */
    static final class CellHolder extends RecyclerView.ViewHolder {
        final FrameLayout frame;

        CellHolder(FrameLayout frame) {
            super(frame);
            this.frame = frame;
        }
    }

    private final RecyclerView recyclerView;
    private final CursorDescriptionItemAdapter adapter;
    private final OnItemClickListener listener;
    private float offset;

    public RecycleCursorDescriptionAdapter(RecyclerView recyclerView, CursorDescriptionItemAdapter adapter,
            OnItemClickListener listener) {
        this.recyclerView = recyclerView;
        this.adapter = adapter;
        this.listener = listener;
        // Registered once in the constructor. Change and invalidation both redraw every cell,
        // since a DataSetObserver gives no range of positions.
        adapter.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                notifyDataSetChanged();
            }

            @Override
            public void onInvalidated() {
                notifyDataSetChanged();
            }
        });
    }

    /**
     * The top offset of the recycler's content; while it is negative the list is being scrolled.
     */
    public void setOffset(float offset) {
        this.offset = offset;
        // An offset of -10 passes true to setScrolling; 0 or more passes false.
        adapter.setScrolling(offset < 0);
    }

    @Override
    public CellHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Each cell starts as a bare frame of full width and its own height. The real content is
        // added on bind, where the wrapped adapter has a parent to inflate into.
        FrameLayout frame = new FrameLayout(parent.getContext());
        frame.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        return new CellHolder(frame);
    }

    @Override
    public void onBindViewHolder(final CellHolder holder, int position) {
        // The frame's first child goes back in as convertView so the wrapped adapter can refill
        // it. When that adapter returns a different view, for instance because the old tag was not
        // a ShareResourceViewHolder, the new view replaces the frame's children.
        View old = holder.frame.getChildCount() > 0 ? holder.frame.getChildAt(0) : null;
        View cell = adapter.getView(position, old, holder.frame);
        if (cell != old) {
            holder.frame.removeAllViews();
            holder.frame.addView(cell);
        }
        // getAdapterPosition is read at the moment of the tap, so a cell that has moved since
        // binding reports where it is now.
        holder.frame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onRecycleItemClick(recyclerView, v, holder.getAdapterPosition());
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return adapter.getCount();
    }

    @Override
    public void refresh() {
        adapter.refresh();
    }

    @Override
    public void loadNextPage(int lastPosition) {
        adapter.loadNextPage(lastPosition);
    }

    @Override
    public int getCount() {
        return adapter.getCount();
    }

    @Override
    public Object getItemAt(int position) {
        return adapter.getItemAt(position);
    }

    @Override
    public void setPageSize(int pageSize) {
        adapter.setPageSize(pageSize);
    }
}
