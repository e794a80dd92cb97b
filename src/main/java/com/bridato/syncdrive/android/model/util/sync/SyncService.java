package com.bridato.syncdrive.android.model.util.sync;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.bridato.syncdrive.android.model.application.InjectedService;
import com.bridato.syncdrive.android.model.util.sync.dv.VaultSyncManager;
import com.minonia.util.Log;

import javax.inject.Inject;

/**
 * The backup run started by SyncUtils (extra "flags": the backup flags). It asks the vault
 * SyncAdapter, through VaultSyncManager, to sync the cloud vault into the local vault database,
 * marks the backup as running meanwhile, completed when the vault sync succeeds, and stops once
 * the vault sync has ended. A start while a run is going on joins that run. Stopped before that
 * (SyncUtils.cancelSync), it cancels the vault sync and the backup counts as stopped.
 */
public class SyncService extends InjectedService implements VaultSyncManager.OnVaultSyncListener {

    static final String TAG = "SyncService";

    @Inject
    Log mLog;

    @Inject
    SyncUtils mSyncUtils;

    @Inject
    VaultSyncManager mVaultSyncManager;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private boolean running;

    private int lastStartId;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        lastStartId = startId;
        if (!running) {
            running = true;
            int backupFlags = intent != null ? intent.getIntExtra("flags", 0) : 0;
            mLog.d(TAG, "backup started, flags ", backupFlags);
            mSyncUtils.onSyncStarted();
            mVaultSyncManager.addListener(this);
            // Requesting the sync waits until the SyncAdapter has picked it up: off the main thread.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    final boolean requested = mVaultSyncManager.syncNow();
                    if (!requested) {
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                finish(false);
                            }
                        });
                    }
                }
            }, TAG).start();
        }
        return Service.START_NOT_STICKY;
    }

    @Override
    public void onSyncSucceed(long totalSynced, boolean toRefresh) {
        finish(true);
    }

    @Override
    public void onSyncFailed() {
        finish(false);
    }

    /**
     * Ends the run once: records the outcome and stops the service.
     */
    final void finish(boolean completed) {
        if (running) {
            running = false;
            // the vault sync manager may be telling its listeners now: leave its list afterwards
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (!running) {
                        mVaultSyncManager.removeListener(SyncService.this);
                    }
                }
            });
            if (completed) {
                mSyncUtils.onBackupCompleted();
            }
            mSyncUtils.onSyncFinished();
            stopSelf(lastStartId);
        }
    }

    @Override
    public void onDestroy() {
        if (running) {
            running = false;
            mVaultSyncManager.removeListener(this);
            mVaultSyncManager.cancelSync();
            mSyncUtils.onSyncFinished();
        }
        super.onDestroy();
    }
}
