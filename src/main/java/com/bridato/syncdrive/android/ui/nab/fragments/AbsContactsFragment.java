package com.bridato.syncdrive.android.ui.nab.fragments;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.AbsListView;
import android.widget.CursorAdapter;
import android.widget.ListView;

import java.util.ArrayList;

/**
 * A page of the contacts screen: a list filled from a cursor loader. Its arguments: adapter_type
 * (CONTACTS, FAVORITES or GROUPS), select_recipients / add_contacts_share (rows are picked with
 * check marks instead of opened), currentAccountName (the contacts account shown, "" for the
 * device's own). The status listener hears when the list is loaded and when the selection changes.
 */
public abstract class AbsContactsFragment extends ListFragment implements LoaderManager.LoaderCallbacks<Cursor> {

    protected AbsContactsFragment$FragmentStatusListener mFragmentStatusListener;

    protected CursorAdapter mAdapter;

    public void setFragmentStatusListener(AbsContactsFragment$FragmentStatusListener listener) {
        mFragmentStatusListener = listener;
    }

    protected final String getAdapterType() {
        return getArguments() != null ? getArguments().getString("adapter_type") : null;
    }

    protected final boolean isSelectionMode() {
        Bundle arguments = getArguments();
        return arguments != null
                && (arguments.getBoolean("select_recipients") || arguments.getBoolean("add_contacts_share"));
    }

    protected final String getAccountName() {
        return getArguments() != null ? getArguments().getString("currentAccountName") : null;
    }

    /** The list's adapter over the loader's cursor. */
    protected abstract CursorAdapter createAdapter();

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mAdapter = createAdapter();
        setListAdapter(mAdapter);
        getListView().setChoiceMode(isSelectionMode() ? AbsListView.CHOICE_MODE_MULTIPLE : AbsListView.CHOICE_MODE_NONE);
        setListShown(false);
        getLoaderManager().initLoader(0, null, this);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        mAdapter.swapCursor(data);
        if (isResumed()) {
            setListShown(true);
        } else {
            setListShownNoAnimation(true);
        }
        if (mFragmentStatusListener != null) {
            mFragmentStatusListener.onListLoaded(this, data != null ? data.getCount() : 0);
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        mAdapter.swapCursor(null);
    }

    @Override
    public void onListItemClick(ListView listView, View view, int position, long id) {
        if (isSelectionMode()) {
            if (mFragmentStatusListener != null) {
                mFragmentStatusListener.onSelectionChanged(this, getSelectedIds().size());
            }
        } else {
            onItemOpened(position, id);
        }
    }

    /** A row was tapped outside selection mode. */
    protected abstract void onItemOpened(int position, long id);

    /**
     * The ids of the checked rows (selection mode).
     */
    public ArrayList<String> getSelectedIds() {
        ArrayList<String> ids = new ArrayList<String>();
        if (getView() == null) {
            return ids;
        }
        SparseBooleanArray checked = getListView().getCheckedItemPositions();
        if (checked != null) {
            for (int i = 0; i < checked.size(); i++) {
                if (checked.valueAt(i)) {
                    ids.add(String.valueOf(getListView().getItemIdAtPosition(checked.keyAt(i))));
                }
            }
        }
        return ids;
    }

    /**
     * Reads the list again.
     */
    public void refresh() {
        if (isAdded()) {
            getLoaderManager().restartLoader(0, null, this);
        }
    }
}
