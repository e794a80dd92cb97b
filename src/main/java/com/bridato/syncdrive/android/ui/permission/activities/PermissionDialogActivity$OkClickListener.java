package com.bridato.syncdrive.android.ui.permission.activities;

import android.view.View;

import com.bridato.syncdrive.android.model.permission.PermissionRequest;
import com.bridato.syncdrive.android.model.permission.PermissionRequestFactory;

/**
 * OK handler. With an explicit permission list it builds a request through
 * PermissionRequestFactory; without one it falls back to the deferred permissions of the injected
 * constants. The activity stays until the system answers (onRequestPermissionsResult finishes
 * it); it finishes at once only when nothing was left to ask.
 */
class PermissionDialogActivity$OkClickListener implements View.OnClickListener {

    final PermissionDialogActivity activity;
    final String[] permissions;

    PermissionDialogActivity$OkClickListener(PermissionDialogActivity activity, String[] permissions) {
        this.activity = activity;
        this.permissions = permissions;
    }

    @Override
    public void onClick(View view) {
        if ( permissions!= null) {
            // createRequest is called statically on the class, not through the injected factory
            // instance.
            PermissionRequest permissionRequest = PermissionRequestFactory.createRequest(permissions);
            activity.mPermissionManager.handlePermissionRequest(activity, permissionRequest);
        } else if (!activity.mPermissionManager.requestDeferredPermissions(activity
                    , activity.mPermissionConstants)) {
            activity.finish();
        }
    }
}
