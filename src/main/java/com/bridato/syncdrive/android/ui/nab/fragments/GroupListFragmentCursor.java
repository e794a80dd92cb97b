/*
 * Lists the cloud contact groups of the current account, sorted by title, through the base class's
 * loader; without an account name, the account "default" is queried. Outside selection mode each
 * row shows the title and member count, and a tap shows a toast with the count and the group name.
 */
package com.bridato.syncdrive.android.ui.nab.fragments;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.widget.CursorAdapter;
import android.widget.SimpleCursorAdapter;
import android.widget.Toast;

import com.bridato.syncdrive.android.model.nab.util.ContactsInterface;
import com.bridato.syncdrive.android.ui.R;
import com.fusionone.android.sync.provider.ContactsCloud;

/**
 * The groups page (adapter_type GROUPS): the cloud contact groups of the account shown, with their
 * member counts. A tap tells how many contacts the group holds.
 */
public class GroupListFragmentCursor extends AbsContactsFragment {

    @Override
    protected CursorAdapter createAdapter() {
        int layout = isSelectionMode() ? android.R.layout.simple_list_item_multiple_choice
                : android.R.layout.simple_list_item_2;
        return new SimpleCursorAdapter(getActivity(), layout, null, new String[] {"title", "member_count"},
                isSelectionMode() ? new int[] {android.R.id.text1, 0} : new int[] {android.R.id.text1, android.R.id.text2},
                0);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // A null and an empty account name both map to "default".
        String accountName = TextUtils.isEmpty(getAccountName()) ? "default" : getAccountName();
        // The account name travels as the only selection argument of the lookup URI; the selection
        // itself is null.
        return new CursorLoader(getActivity(), ContactsCloud.GroupsMembership.CONTENT_LOOKUP_URI,
                ContactsInterface.GROUPS_PROJECTION, null, new String[] {accountName}, "title COLLATE LOCALIZED asc");
    }

    @Override
    protected void onItemOpened(int position, long id) {
        // The adapter item is its cursor moved to the tapped row; columns 2 and 3 are read by
        // position in GROUPS_PROJECTION, as the name and the member count.
        Cursor cursor = (Cursor) mAdapter.getItem(position);
        int count = cursor.getInt(3);
        Toast.makeText(getActivity(), getResources().getQuantityString(R.plurals.group_member_count, count,
                cursor.getString(2), count), Toast.LENGTH_SHORT).show();
    }
}
