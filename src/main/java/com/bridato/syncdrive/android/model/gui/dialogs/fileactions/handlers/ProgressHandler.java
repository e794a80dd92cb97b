package com.bridato.syncdrive.android.model.gui.dialogs.fileactions.handlers;

import com.minonia.cloudsdk.impl.pdstorage.media.dv.user.repo.Path;

/**
 * Shows how a download goes (a notification, a dialog, ...): its start, progress, end, errors and
 * the questions it puts to the user.
 */
public interface ProgressHandler {

    /**
     * The download of the named file (or of the next file of a batch when null) starts.
     */
    void onStart(String name);

    void onProgress(int percentage);

    /**
     * Progress with the texts to show: a title and a second row (null keeps the current one).
     */
    void onProgressUpdate(int percentage, String title, String details);

    void onTitleChanged(String title);

    void onDownloadComplete(Path path);

    /**
     * The download ends with this message instead of a file.
     */
    void onMessage(String message);

    void onCancel();

    /**
     * The download failed; errorCode is the ModelException code.
     */
    void onError(String errorCode);

    /**
     * The handler's views go away; finished tells whether the download ended.
     */
    void onDismiss(boolean finished);

    /**
     * Asks the user what to do with a download that waits (for example after the sign-in was lost).
     */
    void showPendingDialog();
}
