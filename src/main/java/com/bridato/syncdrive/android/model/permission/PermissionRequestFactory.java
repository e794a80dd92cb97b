/*
 * Builds the fixed contacts (code 2) and messages (code 4) requests with texts read from the
 * injected Resources, and plain code-8 requests for any permission list. PermissionManager also
 * reads the resources field directly for the texts of its combined request.
 */
package com.bridato.syncdrive.android.model.permission;

import android.content.res.Resources;

import com.bridato.syncdrive.android.model.R;

public class PermissionRequestFactory implements PermissionConstant
{
    Resources resources;

    public PermissionRequestFactory(Resources resources) {
        this.resources = resources;
    }

    public final PermissionRequest createContactsRequest() {
        return new PermissionRequest$Builder(2)
                .addPermissions(CONTACTS_PERMISSIONS)
                .setMessage(resources.getString(R.string.c))
                .setTitle(resources.getString(R.string.b)).build();
    }

    public final PermissionRequest createMessagesRequest() {
        return new PermissionRequest$Builder(4)
                .addPermissions(SMS_PERMISSIONS)
                .setMessage(resources.getString(R.string.m))
                .setTitle(resources.getString(R.string.l)).build();
    }

    /**
     * No title or message is set, so both stay null; the builder drops any duplicate permissions.
     */
    public static PermissionRequest createRequest(String... permissions)
    {
        return new PermissionRequest$Builder(8)
                .addPermissions(permissions).build();
    }
}
