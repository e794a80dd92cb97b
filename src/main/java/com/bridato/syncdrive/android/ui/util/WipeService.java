package com.bridato.syncdrive.android.ui.util;

import android.content.Intent;
import android.os.IBinder;
import android.os.ResultReceiver;

import com.bridato.syncdrive.android.model.application.InjectedService;
import com.bridato.syncdrive.android.ui.application.SyncDrive;
import com.minonia.util.Log;

import javax.inject.Inject;

/**
 * Runs a wipe of the app's data off the main thread (WipeService$WipeTask): all data, or the user's data
 * only, then tells the result receiver and stops. Until the wipe is done it is marked not completed,
 * so a start after an interrupted wipe finishes it.
 */
public class WipeService extends InjectedService {

    public static final String EXTRA_FULL_WIPE = "full_wipe";
    public static final String EXTRA_CLEAR_SYNCED_DATA = "clear_synced_data";
    public static final String EXTRA_RESULT_RECEIVER = "result_receiver";

    @Inject
    SyncDrive mSyncDrive;

    @Inject
    Log mLog;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        boolean fullWipe = intent != null && intent.getBooleanExtra(EXTRA_FULL_WIPE, false);
        boolean clearSyncedData = intent != null && intent.getBooleanExtra(EXTRA_CLEAR_SYNCED_DATA, false);
        ResultReceiver resultReceiver = intent != null ? (ResultReceiver) intent.getParcelableExtra(EXTRA_RESULT_RECEIVER) : null;
        mSyncDrive.setWipeCompleted(false);
        new Thread(new WipeService$WipeTask(this, fullWipe, clearSyncedData, resultReceiver), "WipeService").start();
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
