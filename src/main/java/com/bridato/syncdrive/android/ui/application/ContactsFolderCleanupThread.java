package com.bridato.syncdrive.android.ui.application;

import com.minonia.util.Log;

/**
 * Deletes the contacts folder off the main thread. Exceptions are swallowed.
 */
class ContactsFolderCleanupThread extends Thread {
    final SyncDrive syncDrive;

    ContactsFolderCleanupThread(SyncDrive syncDrive) {
        this.syncDrive = syncDrive;
    }

    @Override
    public void run() {
        try {
            syncDrive.mDataStorage.deleteFolder(SyncDrive.contactsFolderPath, true);
        } catch (Exception e) {
            Log log = syncDrive.mLog;
        }
    }
}
