/*
 * Runnable that wipes data for a WipeService, full or user-only, then marks the wipe done, resets
 * the SyncDrive instance, reports result code 0 and stops the service.
 */
package com.bridato.syncdrive.android.ui.util;

import android.os.ResultReceiver;

import com.bridato.syncdrive.android.ui.application.SyncDrive;

class WipeService$WipeTask implements Runnable {
    final WipeService service;
    final boolean fullWipe;
    final boolean clearSyncedData;
    final ResultReceiver resultReceiver;
    
    WipeService$WipeTask(WipeService service, boolean fullWipe, boolean clearSyncedData, ResultReceiver resultReceiver)
    {
        this.service = service;
        this.fullWipe = fullWipe;
        this.clearSyncedData = clearSyncedData;
        this.resultReceiver = resultReceiver;
    }

    @Override
    public void run()
    {
        if(fullWipe)
            service.mSyncDrive.wipeAllData(clearSyncedData, false, null);
        else
            service.mSyncDrive.wipeUserData(clearSyncedData);
        // Completion is flagged and announced before reset, and the receiver, when given, hears
        // only after all of it; stopSelf comes last.
        service.mSyncDrive.setWipeCompleted(true);
        SyncDrive.onWipeFinished(service);
        service.mSyncDrive.reset();
        if(resultReceiver != null)
            resultReceiver.send(0, null);
        service.stopSelf();
    }
}
