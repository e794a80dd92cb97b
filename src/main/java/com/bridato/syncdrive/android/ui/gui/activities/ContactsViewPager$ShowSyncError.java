/*
 * Carries a contacts-sync failure to the UI thread: ContactsViewPager.onNabCallFail posts it with
 * runOnUiThread, and run hands the captured exception to the screen's error displayer.
 */
package com.bridato.syncdrive.android.ui.gui.activities;

import com.bridato.syncdrive.android.model.nab.exceptions.NabException;

/**
 * Shows the error dialog for the captured exception whenever this runs.
 */
class ContactsViewPager$ShowSyncError implements Runnable {
    final ContactsViewPager pager;
    final NabException error;

    ContactsViewPager$ShowSyncError(ContactsViewPager contactsViewPager, NabException nabException) {
        this.pager = contactsViewPager;
        error = nabException;
    }

    @Override
    public void run() {
        this.pager.errorDialogHelper.showErrorDialog(error);
    }
}
