package com.bridato.syncdrive.android.ui.util;

import android.os.ResultReceiver;

import com.bridato.syncdrive.android.ui.application.SyncDrive;

/**
 * Runs a full or user-data wipe for WipeService, then marks completion, resets state, notifies the
 * receiver and stops the service.
 */
class WipeService$WipeTask implements Runnable {
    final WipeService service;
    final boolean fullWipe;
    final boolean keepAccount;
    final ResultReceiver resultReceiver;
    
    WipeService$WipeTask(WipeService wipeservice, boolean flag, boolean flag1, ResultReceiver resultreceiver)
    {
        this.service = wipeservice;
        fullWipe = flag;
        keepAccount = flag1;
        resultReceiver = resultreceiver;
    }

    @Override
    public void run()
    {
        if(fullWipe)
            service.mSyncDrive.wipeAllData(keepAccount, false, null);
        else
            service.mSyncDrive.wipeUserData(keepAccount);
        // Completion is flagged only after the wipe call returns. The optional receiver gets
        // result code 0 with no data before the service stops.
        service.mSyncDrive.setWipeCompleted(true);
        SyncDrive.onWipeFinished(service);
        service.mSyncDrive.reset();
        if(resultReceiver != null)
            resultReceiver.send(0, null);
        service.stopSelf();
    }
}
