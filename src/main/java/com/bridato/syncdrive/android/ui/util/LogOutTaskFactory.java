package com.bridato.syncdrive.android.ui.util;

import android.content.Context;
import android.os.ResultReceiver;

import com.bridato.syncdrive.android.ui.application.SyncDrive;
import com.minonia.android.instrumentation.InstrumentationManager;
import com.minonia.util.Log;

import javax.inject.Inject;
import javax.inject.Provider;
import javax.inject.Singleton;

/**
 * Makes the tasks that log the user out: each one hands the wipe of the user's data to WipeService
 * and, when it is done, tells the result receiver (or, when none is given, starts the launcher
 * screen again).
 */
@Singleton
public class LogOutTaskFactory {

    private final Log log;
    private final Provider<SyncDrive> syncDriveProvider;
    private final InstrumentationManager instrumentationManager;

    @Inject
    public LogOutTaskFactory(Log log, Provider<SyncDrive> syncDriveProvider, InstrumentationManager instrumentationManager) {
        this.log = log;
        this.syncDriveProvider = syncDriveProvider;
        this.instrumentationManager = instrumentationManager;
    }

    /**
     * A logout that keeps the table of synced files.
     *
     * @param fullWipe true to clear all of the app's data, false to clear the user's data
     */
    public final LogOutTask create(Context context, boolean fullWipe, ResultReceiver resultReceiver) {
        return createLogOutTask(context, fullWipe, resultReceiver, false);
    }

    /**
     * @param fullWipe        true to clear all of the app's data, false to clear the user's data
     * @param resultReceiver  told (code 0) once the wipe is done; null to start the launcher screen
     * @param clearSyncedData true to forget which files were synced as well
     */
    public final LogOutTask createLogOutTask(Context context, boolean fullWipe, ResultReceiver resultReceiver,
            boolean clearSyncedData) {
        return new LogOutTask(log, context.getApplicationContext(), syncDriveProvider.get(), instrumentationManager,
                fullWipe, resultReceiver, clearSyncedData);
    }
}
