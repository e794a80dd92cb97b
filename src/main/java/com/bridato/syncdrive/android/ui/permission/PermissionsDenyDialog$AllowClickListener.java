/*
 * Click handler for the access-denied dialog's allow button. It asks the given
 * PermissionsDialogListener to retry the permission request, and does nothing when that listener
 * is null.
 */
package com.bridato.syncdrive.android.ui.permission;

import android.view.View;

import com.bridato.syncdrive.android.ui.permission.listeners.PermissionsDialogListener;

class PermissionsDenyDialog$AllowClickListener implements View.OnClickListener {

    final PermissionsDenyDialog denyDialog;
    final PermissionsDialogListener listener;

    PermissionsDenyDialog$AllowClickListener(PermissionsDenyDialog denyDialog, PermissionsDialogListener listener) {
        this.denyDialog = denyDialog;
        this.listener = listener;
    }

    @Override
    public void onClick(View view) {
        if(listener != null) {
            listener.onRetry();
        }
    }
}
