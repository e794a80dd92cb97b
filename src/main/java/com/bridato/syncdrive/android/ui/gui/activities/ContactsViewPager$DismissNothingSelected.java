/*
 * Dialog click listener that only dismisses the dialog it belongs to, whichever button was
 * pressed, without acting on the pager it holds.
 */
package com.bridato.syncdrive.android.ui.gui.activities;

import android.content.DialogInterface;

class ContactsViewPager$DismissNothingSelected implements DialogInterface.OnClickListener {
    final ContactsViewPager pager;

    ContactsViewPager$DismissNothingSelected(ContactsViewPager contactsViewPager) {
        this.pager = contactsViewPager;
    }

    @Override
    public void onClick(DialogInterface d, int which) {
        d.dismiss();
    }
}
