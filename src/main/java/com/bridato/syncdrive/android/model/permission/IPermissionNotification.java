/*
 * Two notification checks that take a Context; PermissionManager holds one and returns it.
 */
package com.bridato.syncdrive.android.model.permission;

import android.content.Context;

public interface IPermissionNotification
{
    public boolean isNotificationEnabled(Context context);

    public boolean canShowNotification(Context context);
}
