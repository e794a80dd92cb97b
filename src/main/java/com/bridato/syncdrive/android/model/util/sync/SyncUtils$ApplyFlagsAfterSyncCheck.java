/*
 * Callback that receives the Boolean result of a sync check and hands it, with the context and
 * flags captured at creation, to SyncUtils.applySyncFlags, which runs the private flag handling.
 */
package com.bridato.syncdrive.android.model.util.sync;

import android.content.Context;

import com.bridato.syncdrive.android.model.datalayer.gui.callback.AbstractGuiCallback;

class SyncUtils$ApplyFlagsAfterSyncCheck extends AbstractGuiCallback<Boolean>
{
    final SyncUtils syncUtils;
    final Context context;
    final int flags;
    SyncUtils$ApplyFlagsAfterSyncCheck(final SyncUtils syncUtils, final Context context, final int flags) {
        this.syncUtils = syncUtils;
        this.context = context;
        this.flags = flags;
    }

    @Override
    public void onSuccess(final Boolean result) {
        SyncUtils.applySyncFlags(this.syncUtils, context, flags, result);
    }
}
