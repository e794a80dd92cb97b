package com.bridato.syncdrive.android.model.util.sync;

/**
 * Receives the result of an UpdateCheckUtilsTask: true when an application update is pending.
 */
public interface SyncUtils$UpdateCheckCallback {
    boolean onUpdateChecked(boolean updateStatus);
}
