/*
 * Handles the negative button of PermissionDialogActivity. For permission code 1 it opens the
 * system Settings screen, and for any code it then finishes the activity.
 */
package com.bridato.syncdrive.android.ui.permission.activities;

import android.content.Intent;
import android.provider.Settings;
import android.view.View;

class PermissionDialogActivity$NegativeClickListener implements View.OnClickListener {

    PermissionDialogActivity activity;

    PermissionDialogActivity$NegativeClickListener(PermissionDialogActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
         /*
         * For the settings request, open the system Settings screen
         *
         * */
        switch (activity.permissionCode) {
            // Code 1 is also the default that initView reads when the intent carries no code, so
            // Settings opens unless another code was sent.
            case 1:
                Intent intent = new Intent(Settings.ACTION_SETTINGS);
                activity.startActivity(intent);
            break;
        }
        activity.finish();
    }
}
