/*
 * Runs on a background thread only to hand the logout to WipeService: it logs and tracks the
 * logout, packs the two wipe flags and a result receiver into an Intent and starts the service.
 * The wipe itself runs later on the service's own thread, so this task ends before the wipe does,
 * and callers learn of completion only through the receiver.
 */
package com.bridato.syncdrive.android.ui.util;

import android.content.Context;
import android.content.Intent;
import android.os.ResultReceiver;

import com.bridato.syncdrive.android.model.util.AsyncTask;
import com.bridato.syncdrive.android.ui.application.SyncDrive;
import com.minonia.android.instrumentation.InstrumentationManager;
import com.minonia.util.Log;

/**
 * Logs the user out: records the logout and starts WipeService with the wipe to run (full or the
 * user's data, with or without the synced-files table) and the receiver to tell when it is done.
 */
public class LogOutTask extends AsyncTask<Void, Void, Void> {

    static final String TAG = "LogOutTask";

    private final Context context;
    private final SyncDrive syncDrive;
    private final InstrumentationManager instrumentationManager;
    private final boolean fullWipe;
    private final ResultReceiver resultReceiver;
    private final boolean clearSyncedData;

    /**
     * Package-private, so tasks are made by LogOutTaskFactory, which passes the application
     * context.
     */
    LogOutTask(Log log, Context context, SyncDrive syncDrive, InstrumentationManager instrumentationManager,
            boolean fullWipe, ResultReceiver resultReceiver, boolean clearSyncedData) {
        super(log);
        this.context = context;
        this.syncDrive = syncDrive;
        this.instrumentationManager = instrumentationManager;
        this.fullWipe = fullWipe;
        this.resultReceiver = resultReceiver;
        this.clearSyncedData = clearSyncedData;
    }

    @Override
    protected Void doInBackground(Void... params) {
        log.i(TAG, "logout, full wipe ", fullWipe, ", clear synced data ", clearSyncedData);
        instrumentationManager.trackAction("Logout");
        Intent intent = new Intent(context, WipeService.class);
        intent.putExtra(WipeService.EXTRA_FULL_WIPE, fullWipe);
        intent.putExtra(WipeService.EXTRA_CLEAR_SYNCED_DATA, clearSyncedData);
        // A null receiver is replaced here by one that SyncDrive creates.
        intent.putExtra(WipeService.EXTRA_RESULT_RECEIVER,
                resultReceiver != null ? resultReceiver : syncDrive.createLaunchAfterResultReceiver());
        // startService returns at once; starting it again while a wipe runs starts a second wipe
        // thread in the service.
        context.startService(intent);
        return null;
    }
}
