package com.bridato.syncdrive.android.model.permission;

import android.content.Context;

import javax.inject.Inject;

/**
 * Checks a permission of the application: PackageManager.PERMISSION_GRANTED or
 * PERMISSION_DENIED.
 */
public class ContextCompat
{
    @Inject
    public ContextCompat()
    {
    }

    public static int checkSelfPermission(Context context, String permission)
    {
        return android.support.v4.content.ContextCompat.checkSelfPermission(context, permission);
    }
}
