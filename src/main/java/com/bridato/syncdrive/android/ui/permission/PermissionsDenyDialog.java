/*
 * Builds and shows non-cancelable permission dialogs for an activity, and picks which one to show
 * from the grant state that PermissionManager reports for the primary, secondary and tertiary
 * groups in IPermissionConstants. Each public dialog method passes string resources, button texts
 * and click handlers into the shared private showDialog. showDialog lists the still-missing
 * permissions by display name, hides views whose text is empty, and dismisses the dialog before it
 * runs a handler. Handlers either report back through PermissionsDialogListener (onRetry or a
 * denied callback), finish the activity, or exit through AppExitListener. notifyPermissionState
 * reports the same state through the listener without showing anything.
 */
package com.bridato.syncdrive.android.ui.permission;

import android.Manifest;
import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.StyleSpan;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bridato.syncdrive.android.model.permission.IPermissionConstants;
import com.bridato.syncdrive.android.model.permission.PermissionManager;
import com.bridato.syncdrive.android.model.util.SpanTokensHelper;
import com.bridato.syncdrive.android.ui.R;
import com.bridato.syncdrive.android.ui.permission.listeners.AppExitListener;
import com.bridato.syncdrive.android.ui.permission.listeners.PermissionsDialogListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class PermissionsDenyDialog {

    /**
     * Collaborators come in through the constructor: permissionManager answers every grant check,
     * and permissionConstants supplies the three permission groups.
     */
    SpanTokensHelper spanTokensHelper;
    PermissionManager permissionManager;
    Resources resources;
    IPermissionConstants permissionConstants;

    private boolean denyFlag = false;

    public PermissionsDenyDialog(SpanTokensHelper spanTokensHelper, PermissionManager permissionManager, Resources resources, IPermissionConstants permissionConstants) {
        this.spanTokensHelper = spanTokensHelper;
        this.permissionManager = permissionManager;
        this.resources = resources;
        this.permissionConstants = permissionConstants;
    }

    /**
     * title fills the title view in title-only mode and the message view in both modes. message
     * fills the sub-message line, null or empty button texts hide those buttons, and
     * permissionsToDeny feeds the permission list. The dialog is already showing when this method
     * returns.
     */
    private void showDialog(Activity activity, String title, String message,
            String posButText, String negButText,
            final View.OnClickListener posListener, final View.OnClickListener negListener, boolean isLayoutTitleOnly,
            String... permissionsToDeny) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.PermissionDialogStyle);

        /*
        * Add inflated layout to the view;
        *
        * */
        View dialogLayout = LayoutInflater.from(activity).inflate(R.layout.permissions_deny_dialog, null);
        // The buttons are views inside this layout, not AlertDialog buttons, so their clicks are
        // wired by hand below and do not close the dialog on their own.
        builder.setView(dialogLayout);

        TextView titleView = (TextView) dialogLayout.findViewById(R.id.permission_dialog_title);
        Button posButton = (Button) dialogLayout.findViewById(R.id.permission_dialog_positive_button);
        Button negButton = (Button) dialogLayout.findViewById(R.id.permission_dialog_negative_button);
        TextView messageView = (TextView) dialogLayout.findViewById(R.id.permission_dialog_message);
        TextView subMessageView = (TextView) dialogLayout.findViewById(R.id.permission_dialog_sub_message);
        TextView permissionsToDenyView = (TextView) dialogLayout.findViewById(R.id.permission_dialog_permission_list);


        ImageView warning = (ImageView) dialogLayout.findViewById(R.id.permission_dialog_warning_icon);


        // setTextOrHide only ever hides views and never shows them. So in title-only mode the
        // message and permission list stay hidden even after text is set on them; in the other
        // mode their visibility comes from the layout.
        if (isLayoutTitleOnly) {
            warning.setVisibility(View.GONE);
            titleView.setVisibility(View.VISIBLE);
            titleView.setText(title);
            messageView.setVisibility(View.GONE);
            permissionsToDenyView.setVisibility(View.GONE);

        } else {
            warning.setVisibility(View.VISIBLE);
            titleView.setVisibility(View.GONE);
        }
        // With the warning icon the title argument is the message line; the message argument fills
        // the sub-message line below it.
        messageView.setText(title);

        // The map is rebuilt on every call. Several manifest permissions share one display name,
        // such as both storage permissions or the three SMS/MMS ones, so the loop below checks for
        // a repeated name.
        HashMap<String, String> permissionsMap = new HashMap<>();
        permissionsMap.put(Manifest.permission.WRITE_EXTERNAL_STORAGE,resources.getString(R.string.permission_name_storage));
        permissionsMap.put(Manifest.permission.READ_EXTERNAL_STORAGE,resources.getString(R.string.permission_name_storage));
        permissionsMap.put(Manifest.permission.READ_PHONE_STATE,resources.getString(R.string.permission_name_phone));
        permissionsMap.put(Manifest.permission.READ_CONTACTS, resources.getString(R.string.permission_name_contacts));
        permissionsMap.put(Manifest.permission.WRITE_CONTACTS, resources.getString(R.string.permission_name_contacts));
        permissionsMap.put(Manifest.permission.READ_SMS, resources.getString(R.string.permission_name_sms));
        permissionsMap.put(Manifest.permission.RECEIVE_MMS, resources.getString(R.string.permission_name_sms));
        permissionsMap.put(Manifest.permission.RECEIVE_SMS, resources.getString(R.string.permission_name_sms));
        permissionsMap.put(Manifest.permission.CAMERA, activity.getString(R.string.permission_name_camera));

        List<String> textPermissions = new ArrayList<>();
        // Unmapped permissions are skipped and each name is listed at most once. A permission is
        // listed only while it is not granted.
        for(String permission : permissionsToDeny){
            // Example: READ_CONTACTS, WRITE_CONTACTS and CAMERA, with only the camera granted,
            // yield just the contacts name, once. WRITE_CONTACTS maps to a name already listed,
            // and CAMERA is granted.
            if(permissionsMap.get(permission) != null
                    && !textPermissions.contains(permissionsMap.get(permission))
                    && !permissionManager.hasPermission(activity, permission)){
                textPermissions.add(permissionsMap.get(permission));
            }
        }

        // Names keep the order in which they first appear, one per line. An empty list joins to an
        // empty string, which hides the list view.
        String permissionsToDenyString = TextUtils.join("\n", textPermissions);
        setTextOrHide(permissionsToDenyView, permissionsToDenyString);
        setTextOrHide(subMessageView, message);
        // A null button text hides that button, so a dialog can offer a single action.
        setTextOrHide(posButton, posButText);
        setTextOrHide(negButton, negButText);

        // Reads back the text just set from title, applies a bold span through the ## token, and
        // sets the styled result.
        CharSequence boldSequence = SpanTokensHelper.applySpans(messageView.getText(), "##",
                new StyleSpan(Typeface.BOLD));
        messageView.setText(boldSequence);
        // Lets clickable spans in the message react to taps.
        messageView.setMovementMethod( LinkMovementMethod.getInstance());

        final AlertDialog actualDialog = builder.create();
        // Back presses and taps outside do not close the dialog; only the two layout buttons
        // dismiss it.
        actualDialog.setCancelable(false);
        actualDialog.setCanceledOnTouchOutside(false);
        actualDialog.show();
        // Converts 300 dp to pixels for the current density, for example 600 px at density 2.0;
        // the height wraps its content.
        int dialogWidth = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 300f, resources.getDisplayMetrics());
        actualDialog.getWindow().setLayout(dialogWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Each button dismisses the dialog first and then runs its listener, if there is one, so a
        // null listener leaves a plain close button.
        posButton.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                actualDialog.dismiss();
                if (posListener != null) {
                    posListener.onClick(view);
                }
            }
        });
        negButton.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                actualDialog.dismiss();
                if (negListener != null) {
                    negListener.onClick(view);
                }
            }
        });
    }

    /**
     * Hides the view when text is null or empty. Otherwise it sets the text without changing
     * visibility, so a view that is already hidden stays hidden.
     */
    private static void setTextOrHide(TextView view, String text) {
        if (TextUtils.isEmpty(text)) {
            view.setVisibility(View.GONE);
        } else {
            view.setText(text);
        }
    }

    /**
     * Checks the permissions of each category and shows the matching dialog.
     * The categories are checked in the following order:
     * PrimaryPermissions
     * TertiaryPermissions
     * SecondaryPermissions
     * @param activity Activity for dialog context
     * @param permissionsAllow PermissionsAllow Listener to notify on Grant/Deny
     * @param wasResumed if permission was originated from Settings
     */
    public final void checkPermissions(final Activity activity, final PermissionsDialogListener permissionsAllow, boolean wasResumed) {

        // After a return from Settings there are only two outcomes: missing secondary permissions
        // lead to the exit dialog, and otherwise the settings dialog offers a retry. The primary
        // and tertiary checks below are skipped.
        if (wasResumed) {
            if (!permissionManager.hasAllPermissions(activity, permissionConstants.getSecondaryPermissions())) {
                showExitDialog(activity);
            } else {
                showSettingsDialog(activity, permissionsAllow);
            }
            return;
        }

        //Begin with primary Permissions.


        if (permissionManager.areAllDenied(activity, permissionConstants.getPrimaryPermissions())) {
            // Runs only when every primary permission is denied; when just some are denied, the
            // method goes on to the tertiary check. Allow retries; Cancel finishes the activity
            // and then reports the primary denial. permissionsAllow is called without a null
            // check, so it must not be null.
            showDialog(activity,
                    resources.getString(R.string.permission_denied_message),
                    resources.getString(R.string.permission_denied_sub_message),
                    resources.getString(R.string.permission_button_allow), resources.getString(R.string.permission_button_cancel),
                    new View.OnClickListener() {
                        @Override public void onClick(View view) {
                            permissionsAllow.onRetry();
                        }
                    }, new View.OnClickListener() {
                        @Override public void onClick(View view) {
                            activity.finish();
                            permissionsAllow.onPrimaryPermissionsDenied();
                        }
                    }, false, permissionConstants.getPrimaryPermissions());
            return;
        }

        // Any missing tertiary permission shows the same kind of dialog, but with the required
        // message, and Cancel reports the tertiary denial instead.
        if (!permissionManager.hasAllPermissions(activity, permissionConstants.getTertiaryPermissions())) {
            showDialog(activity,
                    resources.getString(R.string.permission_required_message),
                    resources.getString(R.string.permission_denied_sub_message),
                    resources.getString(R.string.permission_button_allow), resources.getString(R.string.permission_button_cancel),
                    new View.OnClickListener() {
                        @Override public void onClick(View view) {
                            permissionsAllow.onRetry();
                        }
                    }, new View.OnClickListener() {
                        @Override public void onClick(View view) {
                            activity.finish();
                            permissionsAllow.onTertiaryPermissionsDenied();
                        }
                    }, false, permissionConstants.getTertiaryPermissions());
            return;
        }

        // Secondary permissions are checked last, after tertiary. When every group passes, no
        // dialog is shown and no callback is made.
        if (!permissionManager.hasAllPermissions(activity, permissionConstants.getSecondaryPermissions())) {
            showExitDialog(activity);
        }

    }

    /**
     * Shows Settings Dialog for granting permissions
     * @param activity Parent Activity
     * @param permissionsAllow Listener to notify on Grant/Deny
     */
    public final void showSettingsDialog(Activity activity, final PermissionsDialogListener permissionsAllow) {

        // The app name fills the format specifier of the instructions string; showExitDialog
        // builds the same text.
        String subMessage = String.format(resources.getString(R.string.permission_settings_instructions), resources.getString(R.string.app_name));

        // A null positive text hides the positive button, so the only action is Continue, which
        // retries. The list shows the primary permissions that are still not granted.
        showDialog(activity,
                resources.getString(R.string.permission_required_message),
                subMessage, null,
                resources.getString(R.string.permission_button_continue),
                null,
                new View.OnClickListener() {
                    @Override public void onClick(View view) {
                        permissionsAllow.onRetry();
                    }
                }, false,
                permissionConstants.getPrimaryPermissions());
    }

    /**
     * Shows a Dialog for secondary permissions that suggests navigating to Settings and lets the user exit the app.
     * @param activity Parent Activity
     */
    public final void showExitDialog(Activity activity) {
        String subMessage = String.format(resources.getString(R.string.permission_settings_instructions), resources.getString(R.string.app_name));
        // Exit sits in the negative slot with AppExitListener, and the list shows the secondary
        // permissions still missing. No PermissionsDialogListener is notified.
        showDialog(activity,
                resources.getString(R.string.permission_required_message),
                subMessage, null,
                resources.getString(R.string.permission_button_exit), null, new AppExitListener(activity), false,
                permissionConstants.getSecondaryPermissions());
    }

    /**
     * Shows an informative dialog
     * @param activity Parent Activity
     * @param permissionsAllow Listener to notify on Grant/Deny
     */
    public final void showRationaleDialog(Activity activity, final PermissionsDialogListener permissionsAllow) {
        // Uses the title-only layout, so only the rationale text shows: the null sub-message hides
        // that line and the permission list stays hidden. Next retries; Exit goes through
        // AppExitListener.
        showDialog(activity,
                resources.getString(R.string.permission_rationale_message),
                null,
                resources.getString(R.string.permission_button_next), resources.getString(R.string.permission_button_exit),
                new View.OnClickListener() {
                    @Override public void onClick(View view) {
                        permissionsAllow.onRetry();
                    }
                },
                new AppExitListener(activity), true,
                permissionConstants.getPrimaryPermissions());
    }

    /**
     * Makes exactly one callback, or none, without showing a dialog. All primary granted wins even
     * when other groups are missing, and secondary is checked before tertiary here, the opposite
     * order to checkPermissions. Example: primary partly granted and secondary missing gives
     * onSecondaryPermissionsDenied; primary partly granted with the other groups complete gives no
     * callback.
     */
    public final void notifyPermissionState(Activity activity, PermissionsDialogListener permissionAllowListener) {

        if (permissionManager.hasAllPermissions(activity, permissionConstants.getPrimaryPermissions())) {
            permissionAllowListener.onPermissionsGranted();
        } else if (permissionManager.areAllDenied(activity, permissionConstants.getPrimaryPermissions())) {
            permissionAllowListener.onPrimaryPermissionsDenied();
        } else if (!permissionManager.hasAllPermissions(activity, permissionConstants.getSecondaryPermissions())) {
            permissionAllowListener.onSecondaryPermissionsDenied();
        } else if (!permissionManager.hasAllPermissions(activity, permissionConstants.getTertiaryPermissions())) {
            permissionAllowListener.onTertiaryPermissionsDenied();
        }

    }
    public final IPermissionConstants getPermissionConstants() {
        return permissionConstants;
    }

    /**
     * Shows the access denied dialog for the primary permissions.
     */

    public final void showAccessDeniedDialog(Activity activity, PermissionsDialogListener permissionAllowListener) {

        String message = resources.getString(R.string.permission_access_denied_sub_message);

        // Allow reaches onRetry through AllowClickListener, which tolerates a null listener. Close
        // only finishes the activity through CloseClickListener, with no callback.
        showDialog(activity,
                resources.getString(R.string.permission_access_denied_message),
                message,
                resources.getString(R.string.permission_access_denied_allow), resources.getString(R.string.permission_access_denied_close),
                new PermissionsDenyDialog$AllowClickListener(this, permissionAllowListener),
                new PermissionsDenyDialog$CloseClickListener(this, activity), false,
                permissionConstants.getPrimaryPermissions());
    }
}
