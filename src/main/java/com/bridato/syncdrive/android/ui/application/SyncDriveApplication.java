package com.bridato.syncdrive.android.ui.application;

import android.app.Application;

import com.bridato.syncdrive.android.model.application.InjectedApplication;

/**
 * The manifest's application: creates the SyncDrive singleton and initializes it once when the
 * process starts, which builds the object graph. Services, receivers and screens that the graph does
 * not create inject themselves through it.
 */
public class SyncDriveApplication extends Application implements InjectedApplication {

    private static SyncDriveApplication instance;

    private SyncDrive syncDrive;

    /**
     * The running application; null before onCreate.
     */
    public static SyncDriveApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        syncDrive = new SyncDrive();
        syncDrive.initialize(this);
    }

    @Override
    public void inject(Object target) {
        syncDrive.inject(target);
    }

    public final SyncDrive getSyncDrive() {
        return syncDrive;
    }
}
