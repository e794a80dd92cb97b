/*
 * Click handler for the access-denied dialog's close button. It finishes the given activity and
 * reports nothing to any permission listener.
 */
package com.bridato.syncdrive.android.ui.permission;

import android.app.Activity;
import android.view.View;

class PermissionsDenyDialog$CloseClickListener implements View.OnClickListener {

    final PermissionsDenyDialog denyDialog;
    final Activity activity;

    PermissionsDenyDialog$CloseClickListener(PermissionsDenyDialog denyDialog, Activity activity) {
        this.denyDialog = denyDialog;
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.finish();
    }
}
