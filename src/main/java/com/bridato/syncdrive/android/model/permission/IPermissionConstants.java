/*
 * Three permission lists, which PermissionManager requests at different points.
 */
package com.bridato.syncdrive.android.model.permission;

public interface IPermissionConstants
{
    public String[] getPrimaryPermissions();

    public String[] getSecondaryPermissions();

    public String[] getTertiaryPermissions();
}
