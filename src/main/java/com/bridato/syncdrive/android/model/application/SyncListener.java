package com.bridato.syncdrive.android.model.application;

import com.bridato.syncdrive.android.model.gui.dialogs.fileactions.FileAction;
import com.bridato.syncdrive.android.model.util.sync.SyncUtils$BACKUP_INFO;
import com.bridato.syncdrive.android.model.util.sync.SyncUtils$BACKUP_STATE;
import com.minonia.mct.sdk.content.extraction.messages.MessageType;

import java.util.List;

/**
 * Told how backups (media, contacts, messages) and transfers go, so it can show their state: the
 * application implements it with notifications and status screens.
 */
public interface SyncListener {

    /**
     * True while a backup started from the app is running.
     */
    boolean isBackupRunning();

    void onBackupStateChanged(SyncUtils$BACKUP_STATE state, SyncUtils$BACKUP_INFO backupInfo, boolean showNotification);

    /** A contacts backup is about to be requested. */
    void onContactsBackupStarting();

    /** The contacts backup was handed to the contacts service. */
    void onContactsBackupStarted();

    /**
     * The contacts backup failed.
     *
     * @param errorCode the error code of the contacts service, 0 when unknown
     */
    void onContactsBackupFailed(int errorCode);

    void onContactsBackupCancelled();

    /** The contacts service reported the contacts backup done. */
    void onContactsBackupCompleted();

    /** A contacts action of the share screens (downloading shared contacts or groups) started. */
    void onNabActionStarted();

    /** That contacts action ended. */
    void onNabActionCompleted();

    /** The user cancelled that contacts action. */
    void onNabActionCancelled();

    void showBackupStatusNotification();

    void showBackupSummaryNotification();

    void showContactsStatusNotification();

    void showContactsSummaryNotification();

    void onNabSyncSucceeded();

    void onNabSyncFailed();

    void onNabSyncError(int responseCode);

    void showNabSetupNotification(int notificationId);

    void notifyMessageBackupResult(List<MessageType> messageTypes);

    void notifyMessageRestoreResult(List<MessageType> messageTypes);

    void notifyMessageCopyResult(List<MessageType> messageTypes);

    void updateUploadStatus(boolean silent);

    void resetUploadStatusUi();

    FileAction createUploadFileAction(boolean silent, boolean isContentList);

    FileAction startUploadFileAction(boolean isManual);

    FileAction createDownloadFileAction(long downloadFileSize);

    boolean isAppInForeground();
}
