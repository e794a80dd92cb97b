package com.bridato.syncdrive.android.ui.application;

import com.bridato.syncdrive.android.model.configuration.ApplicationState;
import com.bridato.syncdrive.android.model.util.AsyncTask;
import com.minonia.util.Log;

/**
 * The application's start work off the main thread: finishes a wipe that an earlier process did
 * not complete, starts the application (configuration, stale sync flags), makes sure a signed-in
 * user's default repository and upload folder exist, and marks the application running.
 */
class SyncDriveStartupTask extends AsyncTask<Void, Void, Void> {

    static final String TAG = "SyncDriveStartupTask";

    private final SyncDrive syncDrive;

    SyncDriveStartupTask(SyncDrive syncDrive, Log log) {
        super(log);
        this.syncDrive = syncDrive;
    }

    @Override
    protected Void doInBackground(Void... params) {
        if (!syncDrive.isWipeCompleted()) {
            log.i(TAG, "finishing an interrupted wipe");
            syncDrive.wipeAllData(true, false, null);
            syncDrive.setWipeCompleted(true);
        }
        syncDrive.startSync();
        if (syncDrive.mAuthenticationStorage.isAuthenticated()) {
            try {
                syncDrive.createDefaultRepositoryAndFolders();
            } catch (Exception e) {
                // not marked done, so the next start tries again
                log.w(TAG, "default repository not created: ", e);
            }
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        syncDrive.mApiConfigManager.setApplicationState(ApplicationState.RUNNING);
    }
}
