/*
 * Handles a click on the sub-selection dialog's button: it dismisses the dialog, then passes the
 * group position fixed at construction, along with the adapter's current rows, to the callback.
 */
package com.bridato.syncdrive.android.ui.gui.activities;

import android.app.AlertDialog;
import android.view.View;

import com.bridato.syncdrive.android.ui.adapters.NewContentSubSelectionAdapter;

/**
 * OK of the sub-selection dialog: closes it and hands the rows as the user left them to the
 * callback.
 */
class AbstractSelectContentActivity$SubSelectionOkListener implements View.OnClickListener {
    final AlertDialog dialog;
    final AbstractSelectContentActivity$SubContentSelectionCallBack callBack;
    /**
     * Group position given when the listener is made; it is passed back unchanged so the callback
     * knows which group's rows to replace.
     */
    final int position;
    final NewContentSubSelectionAdapter adapter;

    AbstractSelectContentActivity$SubSelectionOkListener(final AlertDialog dialog, final AbstractSelectContentActivity$SubContentSelectionCallBack callBack,
            final int position, final NewContentSubSelectionAdapter adapter) {
        this.dialog = dialog;
        this.callBack = callBack;
        this.position = position;
        this.adapter = adapter;
    }

    @Override
    public void onClick(View view) {
        this.dialog.dismiss();
        // The rows are read from the adapter at click time, so they include every change made
        // while the dialog was open.
        this.callBack.onSubContentSelected(this.position, this.adapter.getItems());
    }
}
