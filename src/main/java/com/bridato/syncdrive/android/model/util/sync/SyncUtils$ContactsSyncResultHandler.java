/*
 * Receives the outcome of the contacts sync started in SyncUtils.runContactsSync and records it in
 * the shared preferences endpoint. On success the stored contacts backup status becomes 2, and
 * completion is announced only when the status was 1 and the sync was not started from an alarm.
 * On failure the listener gets the error code and the service state is reset, while the status is
 * left as it was.
 */
package com.bridato.syncdrive.android.model.util.sync;

import com.bridato.syncdrive.android.model.nab.NabResultHandler;
import com.bridato.syncdrive.android.model.nab.exceptions.NabException;
import com.bridato.syncdrive.android.model.nab.util.NabActions;

import java.util.Map;

class SyncUtils$ContactsSyncResultHandler implements NabResultHandler
{
    final SyncUtils syncUtils;
    final boolean fromAlarm;
    SyncUtils$ContactsSyncResultHandler(final SyncUtils syncUtils, final boolean fromAlarm) {
        this.syncUtils = syncUtils;
        this.fromAlarm = fromAlarm;
    }

    @Override
    public void onNabCallSuccess(final NabActions action, final Map<String, Object> parameters) {
        if (this.syncUtils.preferencesEndPoint.getInt("contacts_backup_status") == 1 && !fromAlarm) {
            this.syncUtils.mSynclistener.onContactsBackupCompleted();
        }
        this.syncUtils.preferencesEndPoint.putInt("contacts_backup_status", 2);
    }

    @Override
    public void onNabCallFail(final NabException nabEx) {
        this.syncUtils.syncListener.onContactsBackupFailed(nabEx.getErrorCode());
        this.syncUtils.syncPreferences.resetServiceState();
    }
}
