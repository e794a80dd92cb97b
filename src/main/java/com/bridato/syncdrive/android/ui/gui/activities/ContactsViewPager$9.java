package com.bridato.syncdrive.android.ui.gui.activities;

import android.content.DialogInterface;

/**
 * Any button press just dismisses the dialog; the button pressed is ignored.
 */
class ContactsViewPager$9 implements DialogInterface.OnClickListener {
    final ContactsViewPager pager;

    ContactsViewPager$9(ContactsViewPager contactsViewPager) {
        this.pager = contactsViewPager;
    }

    @Override
    public void onClick(DialogInterface d, int which) {
        d.dismiss();
    }
}
