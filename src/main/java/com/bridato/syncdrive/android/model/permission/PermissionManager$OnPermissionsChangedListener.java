package com.bridato.syncdrive.android.model.permission;

/**
 * Told when the permission-related device configuration changed.
 */
public interface PermissionManager$OnPermissionsChangedListener
{
    void onDeviceconfigValuesChanged();
}
