/*
 * Click handler that asks its PermissionsDialogListener field to retry the permission request;
 * while that field is null, the click does nothing.
 */
package com.bridato.syncdrive.android.ui.permission;

import android.view.View;

import com.bridato.syncdrive.android.ui.permission.listeners.PermissionsDialogListener;

class PermissionsDenyDialog$RetryClickListener implements View.OnClickListener {

    PermissionsDialogListener listener;

    @Override public void onClick(View view) {
        if(listener != null) {
            listener.onRetry();
        }
    }
}
