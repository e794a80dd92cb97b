/*
 * Shows a dialog-styled activity that explains a permission request and, on OK, hands the request
 * to the injected PermissionManager. The intent supplies a permission code and an optional
 * permission list. initView reads them, fills the title and message, and wires the buttons to the
 * OK and negative listeners, which read the injected fields and permissionCode. When the system
 * answers, onRequestPermissionsResult forwards the grant results to the manager, sets the activity
 * result from the secondary permissions, and finishes.
 */
package com.bridato.syncdrive.android.ui.permission.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.TextView;

import com.bridato.syncdrive.android.model.permission.ActivityCompat;
import com.bridato.syncdrive.android.model.permission.IPermissionConstants;
import com.bridato.syncdrive.android.model.permission.PermissionManager;
import com.bridato.syncdrive.android.model.permission.PermissionRequestFactory;
import com.bridato.syncdrive.android.ui.R;
import com.bridato.syncdrive.android.ui.nab.NabBaseActivity;
import com.minonia.android.ui.widgets.DialogButtons;
import com.minonia.android.ui.widgets.DialogTitle;

import javax.inject.Inject;
import javax.inject.Named;

public class PermissionDialogActivity extends NabBaseActivity {

    /**
     * These fields are package-visible, and the OK listener reads mPermissionManager and
     * mPermissionConstants directly.
     */
    @Inject
    PermissionManager mPermissionManager;
    @Inject ActivityCompat mActivityCompat;
    @Named("common_permissions")
    @Inject IPermissionConstants mPermissionConstants;
    @Inject PermissionRequestFactory mPermissionRequestFactory;

    private TextView messageView;
    private DialogTitle titleView;
    /**
     * Set from the intent in initView and read again by the negative listener, so both switches
     * act on the same code.
     */
    int permissionCode;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        /*
        * If called on platform < 23 Close immediately
        *
        * */
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.M) {
            // Runtime permission requests exist only from API 23, so there is nothing to ask, and
            // the return skips setContentView.
            finish();
            return;
        }
        setContentView(R.layout.permission_dialog_activity);
    }

    @Override
    public void initView() {
        titleView = (DialogTitle) findViewById(R.id.dialog_title);
        DialogButtons doneButton = (DialogButtons) findViewById(R.id.dialog_buttons);
        messageView = (TextView) findViewById(R.id.dialog_message);
        messageView.setVisibility(View.VISIBLE);

        // Defaults to 1 when the intent carries no code.
        permissionCode = getIntent().getIntExtra("permission_code", 1);
        String[] permissions = getIntent().getStringArrayExtra("requested_permissions");
        /*
        * Nothing to ask when all requested permissions are already granted.
        *
        * */

        if(permissions != null && mPermissionManager.hasAllPermissions(this, permissions)){
            // A null list skips this check and the dialog still shows; OK then falls back to the
            // deferred permissions.
            finish();
            return;
        }

        // Only code 1 sets texts; any other code keeps whatever text the layout has.
        switch (permissionCode) {
            case 1:
                String title = getString(R.string.permission_dialog_title);
                String message = getString(R.string.permission_dialog_message);
                titleView.setTitle(title);
                messageView.setText(message);
                break;
        }

        doneButton.setPositiveButton(getString(R.string.permission_dialog_ok), new PermissionDialogActivity$OkClickListener(this, permissions));
        doneButton.setOnNegativeClickListener(new PermissionDialogActivity$NegativeClickListener(this));

    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
            @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Passes the request code and grant results to the manager before the result is set; the
        // permissions array is not passed on.
        mPermissionManager.onRequestPermissionsResult(requestCode, grantResults);


        /*
        * Report a cancelled result while secondary permissions are still missing, else OK
        * */
        if(!mPermissionManager.hasAllPermissions(this, mPermissionConstants.getSecondaryPermissions())){
            // Only the secondary group decides the result: with secondary granted but tertiary
            // still denied, the result is still RESULT_OK.
            setResult(Activity.RESULT_CANCELED, new Intent());
        } else {
            setResult(Activity.RESULT_OK, new Intent());
        }

        // Finishes whatever the outcome, after the result has been set.
        finish();
    }
}
