/*
 * Delivers a download's result as soon as the first progress report arrives, not at completion.
 * The first onProgress call while progressDialog is showing hides the dialog and stores the local
 * path in the action bundle. If a listener is set, it also adds the sizes and reports the action
 * result once; the fileSaved flag prevents any repeat.
 */
package com.bridato.syncdrive.android.ui.gui.dialogs.fileactions.handlers;

import android.app.Dialog;

import com.minonia.cloudsdk.impl.pdstorage.media.dv.user.repo.Path;
import com.bridato.syncdrive.android.model.gui.dialogs.fileactions.FileActionListener;
import com.bridato.syncdrive.android.ui.gui.dialogs.factory.WarningFactory;
import com.bridato.syncdrive.android.ui.gui.dialogs.fileactions.DownloadFileAction;
import com.minonia.storage.file.manager.LocalFileManager;

public class ProgressiveDownloadHandler extends AbstractProgressHandler {
    private Dialog progressDialog;

    private FileActionListener listener;

    private boolean fileSaved;

    /**
     * Static, so all instances share one value; putLong unboxes it, so a null value throws when a
     * listener is present.
     */
    private static Long originalSize;

    private WarningFactory warningFactory;

    private LocalFileManager fileManager;

    DownloadFileAction downloadAction;

    @Override
    public final void onCancel() {
        hideDialog(progressDialog);
    }

    @Override
    public final void onDownloadComplete(Path path) {
    }

    @Override
    public final void onStart(String mimeType) {
    }

    @Override
    public final void onProgress(int vodPrebufSize) {
        // progressDialog must be set before progress arrives; a null dialog throws here.
        if (progressDialog.isShowing()) {

            hideDialog(progressDialog);

            if (!fileSaved) {
                fileSaved = true;

                downloadAction.getBundle().putString("localPath", fileManager.getLocalPath());

                if (listener != null) {
                    downloadAction.getBundle().putLong("size", fileManager.getSize());
                    downloadAction.getBundle().putLong("orginal_size", originalSize);
                    listener.onFileActionResult(downloadAction, null);
                }
            }
        }
    }

    @Override
    public synchronized final void onTitleChanged(String title) {
    }

    @Override
    public final void showPendingDialog() {
    }

    @Override
    public final void onError(String error) {
        onCancel();
        warningFactory.showWarning(activity, error);
    }

    @Override
    public final void onMessage(String message) {
    }

    @Override
    public final void onDismiss(boolean finished) {
    }

    @Override
    public final void onProgressUpdate(int percentage, String title, String details) {
    }
}
