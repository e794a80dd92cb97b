/*
 * Pager adapter that builds one contacts-screen fragment for each entry of the pager's
 * fragmentParams array, configuring each through a Bundle filled from the pager's current flags
 * and account name. Entries of type GROUPS become group-list fragments and every other type
 * becomes a contact-list fragment. The adapter keeps the latest contacts, favorites and groups
 * fragments it created, plus the contact fragment last made primary, so the pager can reach them
 * through the getters. Each fragment reports its status back to the pager.
 */
package com.bridato.syncdrive.android.ui.gui.activities;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import com.bridato.syncdrive.android.ui.R;
import com.bridato.syncdrive.android.ui.nab.fragments.AbsContactsFragment;
import com.bridato.syncdrive.android.ui.nab.fragments.ContactListFragmentCursor;
import com.bridato.syncdrive.android.ui.nab.fragments.GroupListFragmentCursor;

public class ContactsViewPager$MyFragmentAdapter extends FragmentPagerAdapter {
    /**
     * Each of these is null until getItem builds that page, and is replaced whenever the page is
     * built again.
     */
    private ContactListFragmentCursor contactsCursor;
    private ContactListFragmentCursor favoritesCursor;
    private GroupListFragmentCursor groupsCursor;
    /**
     * Set only in setPrimaryItem and only for contact-list pages, so a groups page becoming
     * primary leaves the previous value in place.
     */
    private ContactListFragmentCursor primaryCursor;
    final ContactsViewPager pager;

    public ContactsViewPager$MyFragmentAdapter(ContactsViewPager contactsViewPager, FragmentManager fm) {
        super(fm);
        this.pager = contactsViewPager;
    }

    public final ContactListFragmentCursor getPrimaryCursor() {
        return this.primaryCursor;
    }

    public final ContactListFragmentCursor getContactsCursor() {
        return this.contactsCursor;
    }

    public final ContactListFragmentCursor getFavoritesCursor() {
        return this.favoritesCursor;
    }

    public final GroupListFragmentCursor getGroupsCursor() {
        return this.groupsCursor;
    }

    @Override
    public int getCount() {
        // The page count follows the params array, so positions passed to getItem index into it.
        return this.pager.fragmentParams.length;
    }

    @Override
    public Fragment getItem(int position) {
        AbsContactsFragment fragment;
        Bundle b = new Bundle();
        b.putString("adapter_type", this.pager.fragmentParams[position].adapterType);
        if (this.pager.selectRecipients) {
            b.putBoolean("select_recipients", true);
        }
        if (this.pager.addContactsShare) {
            b.putBoolean("add_contacts_share", true);
        }
        if (this.pager.currentAccountName != null) {
            // The default account label is passed on as an empty account name
            if (this.pager.currentAccountName.equalsIgnoreCase(this.pager.getString(R.string.default_account_name))) {
                // This overwrites the pager's own field, so the blank name stays in place for
                // later pages and any other code that reads it.
                this.pager.currentAccountName = "";
            }
            b.putString("currentAccountName", this.pager.currentAccountName);
        }
        // Type strings are compared case-sensitively, and a type other than GROUPS, CONTACTS or
        // FAVORITES still gets a contact-list fragment but is kept in no field.
        if (this.pager.fragmentParams[position].adapterType.equals("GROUPS")) {
            this.groupsCursor = new GroupListFragmentCursor();
            this.groupsCursor.setArguments(b);
            this.groupsCursor.setFragmentStatusListener(this.pager);
            fragment = this.groupsCursor;
        } else {
            ContactListFragmentCursor cursor = new ContactListFragmentCursor();
            fragment = cursor;
            if (this.pager.fragmentParams[position].adapterType.equals("CONTACTS")) {
                this.contactsCursor = cursor;
            } else if (this.pager.fragmentParams[position].adapterType.equals("FAVORITES")) {
                this.favoritesCursor = cursor;
            }
            // The history flag depends on position, not type: whichever contact list sits at index
            // 1 gets it.
            if (position == 1) {
                b.putBoolean("show_history_view", true);
            }
            // Arguments are attached only after the history flag is added, so the flag reaches the
            // fragment.
            cursor.setArguments(b);
            cursor.setFragmentStatusListener(this.pager);
        }
        return fragment;
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        super.setPrimaryItem(container, position, object);
        // A groups fragment becoming primary is ignored here, so only contact lists are tracked as
        // primary.
        if (object instanceof ContactListFragmentCursor) {
            this.primaryCursor = (ContactListFragmentCursor) object;
            this.primaryCursor.setFragmentStatusListener(this.pager);
        }
    }
}
