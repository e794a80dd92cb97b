/*
 * Simple holder that pairs a page title with the adapter type string the pager's fragment adapter
 * reads to choose each page's fragment.
 */
package com.bridato.syncdrive.android.ui.gui.activities;

class ContactsViewPager$FragmentParams {
    String adapterType;
    final ContactsViewPager pager;
    String title;

    public ContactsViewPager$FragmentParams(ContactsViewPager contactsViewPager, String title, String type) {
        this.pager = contactsViewPager;
        this.title = title;
        this.adapterType = type;
    }
}
