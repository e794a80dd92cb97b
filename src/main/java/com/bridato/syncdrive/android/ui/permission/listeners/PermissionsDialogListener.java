package com.bridato.syncdrive.android.ui.permission.listeners;

/**
 * Hears what the user chose in the permission dialogs (PermissionsDenyDialog) and which
 * permission sets are still missing.
 */
public interface PermissionsDialogListener {

    /** The user wants to be asked again. */
    void onRetry();

    /** All primary permissions are granted. */
    void onPermissionsGranted();

    /** All primary permissions were denied. */
    void onPrimaryPermissionsDenied();

    /** Some secondary permissions are missing. */
    void onSecondaryPermissionsDenied();

    /** Some tertiary permissions are missing. */
    void onTertiaryPermissionsDenied();
}
