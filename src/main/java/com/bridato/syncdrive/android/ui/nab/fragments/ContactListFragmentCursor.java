/*
 * Lists device contacts, or only starred ones for the FAVORITES type, through a CursorLoader on
 * the Contacts provider, sorted by display name. The base class creates the adapter, sets the
 * choice mode and starts the loader; this class supplies the row layout, the query and what a tap
 * or long press does. An optional non-selectable header shows the weekly backup count from
 * NabManager's activity tracker, and it must be added before the base class sets the adapter.
 */
package com.bridato.syncdrive.android.ui.nab.fragments;

import android.app.Activity;
import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CursorAdapter;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.bridato.syncdrive.android.model.application.InjectedApplication;
import com.bridato.syncdrive.android.ui.R;
import com.bridato.syncdrive.android.ui.gui.activities.AddToGroupActivity;
import com.minonia.syncdrive.android.nab.NabManager;
import com.minonia.syncdrive.android.nab.api.INabActivityPeriod;

import java.util.ArrayList;

import javax.inject.Inject;

/**
 * The contacts page (adapter_type CONTACTS) or the favourites page (FAVORITES): the device's
 * contacts by name. A tap opens the contact; a long press offers to add it to a contact group
 * (AddToGroupActivity). With show_history_view the list starts with the count of contacts backed
 * up this week.
 */
public class ContactListFragmentCursor extends AbsContactsFragment {

    /**
     * _ID is the row id CursorAdapter needs; it becomes the id passed to clicks and long presses.
     */
    static final String[] PROJECTION = new String[] {ContactsContract.Contacts._ID,
            ContactsContract.Contacts.DISPLAY_NAME};

    @Inject
    NabManager mNabManager;

    /**
     * Injection happens on attach, so mNabManager is set before onActivityCreated reads it for the
     * header.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        ((InjectedApplication) activity.getApplication()).inject(this);
    }

    @Override
    protected CursorAdapter createAdapter() {
        // Selection mode uses the built-in check-mark row, so the list's multiple choice mode can
        // show its checks.
        int layout = isSelectionMode() ? android.R.layout.simple_list_item_multiple_choice
                : android.R.layout.simple_list_item_1;
        // No cursor yet, and flags 0: the loader delivers the cursor later through swapCursor,
        // with no automatic requery.
        return new SimpleCursorAdapter(getActivity(), layout, null,
                new String[] {ContactsContract.Contacts.DISPLAY_NAME}, new int[] {android.R.id.text1}, 0);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Runs before super.onActivityCreated, which sets the list adapter, because on older
        // platform releases ListView accepts header views only before its adapter is set.
        if (getArguments() != null && getArguments().getBoolean("show_history_view")) {
            TextView history = new TextView(getActivity());
            history.setId(R.id.contacts_history_view);
            int count = mNabManager.getActivityTracker().getActivityPeriod(INabActivityPeriod.PERIOD_WEEK).getCount();
            history.setText(getResources().getQuantityString(R.plurals.contacts_backed_up_this_week, count, count));
            // Added as not selectable, so taps on the header do not act as row clicks.
            getListView().addHeaderView(history, null, false);
        }
        super.onActivityCreated(savedInstanceState);
        if (!isSelectionMode()) {
            getListView().setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                @Override
                public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                    ArrayList<String> ids = new ArrayList<String>();
                    ids.add(String.valueOf(id));
                    Intent intent = new Intent(getActivity(), AddToGroupActivity.class);
                    intent.putStringArrayListExtra("_id", ids);
                    // A null account name is sent as "", meaning the device's own contacts.
                    intent.putExtra("accountName", getAccountName() != null ? getAccountName() : "");
                    startActivity(intent);
                    // Returning true consumes the long press, so no click follows it.
                    return true;
                }
            });
        }
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // FAVORITES narrows the query to starred contacts; any other type lists all of them.
        String selection = "FAVORITES".equals(getAdapterType()) ? ContactsContract.Contacts.STARRED + "=1" : null;
        return new CursorLoader(getActivity(), ContactsContract.Contacts.CONTENT_URI, PROJECTION, selection, null,
                ContactsContract.Contacts.DISPLAY_NAME + " COLLATE LOCALIZED ASC");
    }

    @Override
    protected void onItemOpened(int position, long id) {
        startActivity(new Intent(Intent.ACTION_VIEW,
                ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, id)));
    }
}
