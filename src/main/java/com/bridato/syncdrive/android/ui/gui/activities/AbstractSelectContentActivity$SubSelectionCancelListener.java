package com.bridato.syncdrive.android.ui.gui.activities;

import android.app.AlertDialog;
import android.view.View;

/**
 * Cancel of the sub-selection dialog: closes it and keeps the group as it was.
 */
class AbstractSelectContentActivity$SubSelectionCancelListener implements View.OnClickListener {
    final AlertDialog dialog;

    AbstractSelectContentActivity$SubSelectionCancelListener(final AlertDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        this.dialog.dismiss();
    }
}
