/*
 * Callback for the update check started by SyncUtils.checkUpdatesThenSync: it forwards the check
 * result, with the captured context and flags, to startSyncIfPermitted and returns the result
 * unchanged.
 */
package com.bridato.syncdrive.android.model.util.sync;

import android.content.Context;

class SyncUtils$StartSyncAfterUpdateCheck implements SyncUtils$UpdateCheckCallback
{
    final SyncUtils syncUtils;
    final Context context;
    final int flags;
    SyncUtils$StartSyncAfterUpdateCheck(final SyncUtils syncUtils, final Context context, final int flags) {
        this.syncUtils = syncUtils;
        this.context = context;
        this.flags = flags;
    }

    @Override
    public boolean onUpdateChecked(final boolean updateStatus) {
        this.syncUtils.startSyncIfPermitted(context, flags, updateStatus);
        return updateStatus;
    }
}
