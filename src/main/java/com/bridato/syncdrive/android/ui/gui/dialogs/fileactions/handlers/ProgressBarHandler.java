/*
 * Shows download progress in a dialog on the given activity instead of in a notification. onStart
 * creates the progress dialog, onProgress moves its bar on the UI thread, and onCancel,
 * onDownloadComplete or onError close it. Dismissals and the completion message are posted to the
 * activity's UI thread, so progress can be reported from another thread.
 */
package com.bridato.syncdrive.android.ui.gui.dialogs.fileactions.handlers;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;

import com.minonia.cloudsdk.impl.pdstorage.media.dv.user.repo.Path;
import com.bridato.syncdrive.android.ui.R;
import com.bridato.syncdrive.android.ui.gui.dialogs.factory.DialogFactory;
import com.bridato.syncdrive.android.ui.gui.dialogs.factory.WarningFactory;
import com.bridato.syncdrive.android.ui.gui.dialogs.fileactions.DownloadFileAction;
import com.minonia.storage.file.manager.LocalFileManager;

public class ProgressBarHandler extends AbstractProgressHandler
{
    private WarningFactory warningFactory;

    private DialogFactory dialogFactory;
    
    private Dialog pendingDialog;

	private LocalFileManager fileManager;

    /**
     * Set by onCancel and cleared by onStart.
     */
    boolean dismissed;

    DownloadFileAction downloadAction;

    Dialog progressDialog;

    Dialog secondaryDialog;

    public ProgressBarHandler(Activity activity, DownloadFileAction downloadAction, DialogFactory dialogFactory,
            WarningFactory warningFactory, LocalFileManager fileManager) {
        // activity is an inherited field; when it is null, progress updates, dismissals and the
        // completion dialog do nothing.
        this.activity = activity;
        this.downloadAction = downloadAction;
        this.dialogFactory = dialogFactory;
        this.warningFactory = warningFactory;
        this.fileManager = fileManager;
    }

    @Override
    public final void onCancel() {
        // The dismissal is posted with its own reference to the dialog, so setting progressDialog
        // to null right after does not stop it.
        dismissDialog(progressDialog);
        progressDialog = null;
        // secondaryDialog is dismissed but not set to null here.
        dismissDialog(secondaryDialog);
        dismissed = true;
    }

    @Override
    public final void onStart(String mimeType) {
        progressDialog = dialogFactory.createProgressDialog(activity, false,
                activity.getString(R.string.gz),
                new DialogFactory.IProgressCancellationListener() {

                    @Override
                    public void onCancel() {
                        // When the user cancels the dialog, the whole download action is
                        // cancelled.
                        downloadAction.cancel();
                    }
                });
        // Only a ProgressDialog gets a horizontal bar; any other dialog type ignores the
        // percentages sent by onProgress.
        if (progressDialog instanceof ProgressDialog) {
            ((ProgressDialog) progressDialog).setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        }
        dismissed = false;
    }

    @Override
    public final void onProgress(int percentage) {

        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
    
                @Override
                public void run() {
                    // Checked when the runnable runs, so a dialog that was set to null in the
                    // meantime is skipped.
                    if (progressDialog instanceof ProgressDialog) {
                        ((ProgressDialog) progressDialog).setProgress(percentage);
                    }
                }
            });
        }
    }
    
    @Override
    public synchronized final void onTitleChanged(String title) {
    }

    private void dismissDialog(final Dialog dialog) {
        if (dialog != null && activity != null) {
            activity.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    // isShowing is checked when the runnable runs, so a dialog the user has
                    // already closed is not dismissed again.
                    if (dialog.isShowing()) {
                        dialog.dismiss();
                    }
                }
            });
        }
    }

    @Override
    public final void onDownloadComplete(Path path) {
        // Stores the downloaded size in the action bundle under "size" and writes it back as the
        // file manager's size before the user is told.
        downloadAction.getBundle().putLong("size",
                fileManager.getDownloadedSize());
        fileManager.setSize(fileManager.getDownloadedSize());
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    // The info dialog's callback is empty, so closing it triggers nothing further.
                    dialogFactory.showInfoDialog(activity, activity
                            .getString(R.string.gG), 
                            new Runnable() {

                                @Override
                                public void run() {
                                }
                            });
                }
            });
        }
        dismissDialog(progressDialog);
        progressDialog = null;
    }

    @Override
    public final void showPendingDialog() {
        showDialog(pendingDialog);
    }

    @Override
    public final void onDismiss(boolean dismiss) {
        hideDialog(secondaryDialog);
    }

    @Override
    public final void onError(String error) {
        // Closes both dialogs and sets dismissed before showing the warning for the error code.
        onCancel();
        warningFactory.showWarning(activity, error);
    }

    @Override
    public final void onMessage(String message) {
    }

    @Override
    public final void onProgressUpdate(int percentage, String title, String details) {
    }
    
}
