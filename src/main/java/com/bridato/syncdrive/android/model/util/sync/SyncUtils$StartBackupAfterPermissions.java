/*
 * Continues a backup request once the permission prompt is over. getPermissionRequest gives the
 * stored request, and onPermissionsResult then checks the permissions afresh instead of relying on
 * granted. It switches off the data classes it cannot cover before starting the backup.
 */
package com.bridato.syncdrive.android.model.util.sync;

import android.content.Context;

import com.bridato.syncdrive.android.model.permission.PermissionCallable;
import com.bridato.syncdrive.android.model.permission.PermissionConstant;
import com.bridato.syncdrive.android.model.permission.PermissionRequest;

/**
 * Permission callback created by startSyncIfPermitted; updateStatus is the one passed
 * there.
 */
class SyncUtils$StartBackupAfterPermissions implements PermissionCallable
{
    final SyncUtils syncUtils;
    final PermissionRequest request;
    final Context context;
    final int flags;
    final boolean updateStatus;
    SyncUtils$StartBackupAfterPermissions(final SyncUtils syncUtils, final PermissionRequest request, final Context context, final int flags, final boolean updateStatus) {
        this.syncUtils = syncUtils;
        this.request = request;
        this.context = context;
        this.flags = flags;
        this.updateStatus = updateStatus;
    }

    @Override
    public PermissionRequest getPermissionRequest() {
        return request;
    }

    @Override
    public void onPermissionsResult(final boolean granted, final Object data) {
        // When the contacts or SMS permissions are absent, "contacts.sync" or "messages.sync" is
        // stored as 0. setBoolean also tells the settings listeners about it.
        if (!syncUtils.permissionManagerProvider.get().hasAllPermissions(context, PermissionConstant.CONTACTS_PERMISSIONS)) {
            syncUtils.syncConfigPrefHelperProvider.get().setBoolean("contacts.sync", false);
        }
        if (!syncUtils.permissionManagerProvider.get().hasAllPermissions(context, PermissionConstant.SMS_PERMISSIONS)) {
            syncUtils.syncConfigPrefHelperProvider.get().setBoolean("messages.sync", false);
        }
        // This runs whatever granted is, so the backup proceeds with the reduced settings.
        syncUtils.startBackup(context, flags, updateStatus);
    }
}
