/*
 * Deletes SyncDrive's contacts folder through its DataStorage on a thread of its own, and swallows
 * any exception the delete throws.
 */
package com.bridato.syncdrive.android.ui.application;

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
        }
    }
}
