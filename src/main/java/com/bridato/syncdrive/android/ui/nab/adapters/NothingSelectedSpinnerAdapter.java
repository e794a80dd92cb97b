package com.bridato.syncdrive.android.ui.nab.adapters;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.SpinnerAdapter;

/**
 * Wraps a spinner's adapter so that the spinner first shows a "nothing selected" row (its own
 * layout) instead of the first item. Position 0 is that row (item null); the wrapped items follow.
 */
public class NothingSelectedSpinnerAdapter implements SpinnerAdapter, ListAdapter {

    private static final int EXTRA = 1;

    private final SpinnerAdapter adapter;

    private final int nothingSelectedLayout;

    private final LayoutInflater layoutInflater;

    public NothingSelectedSpinnerAdapter(SpinnerAdapter adapter, int nothingSelectedLayout, Context context) {
        this.adapter = adapter;
        this.nothingSelectedLayout = nothingSelectedLayout;
        this.layoutInflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (position == 0) {
            return layoutInflater.inflate(nothingSelectedLayout, parent, false);
        }
        // The wrapped adapter does not know the extra row's view, so none is passed on.
        return adapter.getView(position - EXTRA, null, parent);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        if (position == 0) {
            // No row for "nothing selected" in the drop-down list.
            return new View(layoutInflater.getContext());
        }
        return adapter.getDropDownView(position - EXTRA, null, parent);
    }

    @Override
    public int getCount() {
        int count = adapter.getCount();
        return count == 0 ? 0 : count + EXTRA;
    }

    @Override
    public Object getItem(int position) {
        return position == 0 ? null : adapter.getItem(position - EXTRA);
    }

    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public long getItemId(int position) {
        return position >= EXTRA ? adapter.getItemId(position - EXTRA) : position - EXTRA;
    }

    @Override
    public boolean hasStableIds() {
        return adapter.hasStableIds();
    }

    @Override
    public boolean isEmpty() {
        return adapter.isEmpty();
    }

    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
        adapter.registerDataSetObserver(observer);
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        adapter.unregisterDataSetObserver(observer);
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        return position != 0;
    }
}
