/*
 * Receives per-item progress and outcome events from the upload queue for one UploadFileAction and
 * turns them into notification, status screen, toast and listener updates. It reads and writes the
 * action's package-private fields directly, including progressText, uploadProgress, toastShown and
 * the static currentNotification builder. onProgress throttles its updates through
 * lastProgressTime; refreshProgress clears that time and replays the queue's totals. The error,
 * success, cancel, batch-finish and stop events unregister the action's wifi message handler.
 * finishUpload either completes the UI once the queue stops uploading or refreshes overall
 * progress while it runs.
 */
package com.bridato.syncdrive.android.ui.gui.dialogs.fileactions;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.Intent;
import android.widget.Toast;

import com.bridato.syncdrive.android.model.ModelException;
import com.bridato.syncdrive.android.model.datalayer.api.dv.user.repo.FileNode;
import com.bridato.syncdrive.android.model.datalayer.gui.callback.AbstractUploadCallback;
import com.bridato.syncdrive.android.model.datalayer.gui.callback.TransportCallback$ChunkRef;
import com.bridato.syncdrive.android.ui.R;
import com.minonia.cloudsdk.utils.DescriptionItem;
import com.minonia.storage.file.Status;
import com.minonia.util.Log;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

class UploadFileAction$UploadFileUploadCallback extends AbstractUploadCallback {
    final UploadFileAction uploadAction;
    /**
     * Time in milliseconds of the last progress update that was shown; zero lets the next
     * onProgress pass the throttle.
     */
    private long lastProgressTime;

    protected UploadFileAction$UploadFileUploadCallback(UploadFileAction uploadAction, Log log) {
        super(log);
        this.uploadAction = uploadAction;
    }

    @Override
    public final void onProgress(long currentSize, long totalSize, long currentItemSize, long itemSize, int currentItem, int totalItems) {
        // A negative total is reported as an "err_io" error through onError, which also
        // unregisters the handler; zero sizes are skipped so the divisions below never divide by
        // zero.
        if (totalSize < 0L) {
            onError(new ModelException("err_io"));
        } else if (totalSize != 0L && itemSize != 0L && this.uploadAction.uploadQueue.isUploading() && this.uploadAction.uploadQueue.getStatusFlags() == 0) {
            String status = this.uploadAction.transferStatusUtils.getDetailText();
            // Multiplying as long before dividing keeps large byte counts exact; for example 512
            // of 2048 bytes gives 51200 / 2048 = 25, and results above 100 are capped.
            int progress = (int) ((100L * currentSize) / totalSize);
            if (progress > 100) {
                progress = 100;
            }
            int progressCurrItem = (int) ((100L * currentItemSize) / itemSize);
            if (progressCurrItem > 100) {
                progressCurrItem = 100;
            }
            long now = System.currentTimeMillis();
            // At most one update per second, except at the start and the end of an item
            if (progressCurrItem == 0 || progressCurrItem >= 99 || now >= this.lastProgressTime + 1000L) {
                this.lastProgressTime = now;
                // The test reduces to a user upload that is not a backup. Those show the summary
                // text and the overall percentage; backups and non-user uploads show the progress
                // title and the current item's percentage, e.g. 40 for item bytes 400 of 1000 even
                // while the batch stands at 10.
                if (this.uploadAction.uploadQueue.isUserUpload() && (!this.uploadAction.uploadQueue.isUserUpload() || !this.uploadAction.uploadQueue.isBackup())) {
                    this.uploadAction.progressText = this.uploadAction.transferStatusUtils.getSummaryText();
                } else {
                    this.uploadAction.progressText = this.uploadAction.statusUiUpdater.getProgressTitle(this.uploadAction.context);
                    progress = progressCurrItem;
                }
                // uploadProgress and progressText are kept so onProgressUpdate can repost the same
                // values when the queue's state changes.
                this.uploadAction.uploadProgress = progress;
                this.uploadAction.transferStatusUtils.setProgress(progress, this.uploadAction.progressText, status);
                this.uploadAction.updateProgress(progress);
                this.uploadAction.setNotificationInfo(progress + "%");
                UploadFileAction.setNotificationTitle(this.uploadAction.log, this.uploadAction.progressText);
                if (UploadFileAction.currentNotification != null && status != null) {
                    UploadFileAction.currentNotification.setContentText(status);
                }
                if (UploadFileAction.currentNotification != null) {
                    // Passing true when progress is above zero makes updateNotification set
                    // only-alert-once for this post, so repeated percentages do not alert again.
                    this.uploadAction.updateNotification(progress > 0);
                }
                if (this.uploadAction.warningsEnabled) {
                    if (this.uploadAction.listener != null) {
                        this.uploadAction.listener.onFileActionProgress(this.uploadAction, currentSize, totalSize);
                    }
                }
            }
            // The idle counter is reset on every valid report, including ones the throttle held
            // back.
            this.uploadAction.fileDownloadController.setIdleCounter(0);
        }
    }

    @Override
    public final boolean onError(Exception e) {
        // After a cancel the error is not shown, but the cleanup below still runs; the return
        // value tells the caller whether an exception was given.
        if (this.uploadAction.statusUiUpdater.isCancelled()) {
        } else if (e != null) {
            this.uploadAction.handleError(e);
            if (this.uploadAction.warningsEnabled) {
                // finishAction runs here only when warningsEnabled is true, the same setting
                // execute uses.
                this.uploadAction.finishAction();
            }
        }
        UploadFileAction$UploadBroadcastReceiver.clearActiveAction(this.uploadAction.log);
        this.uploadAction.wifiConnectionStateListener.unregister(this.uploadAction.messageHandler);
        return e != null;
    }

    @Override
    public final void onSuccess(Object obj) {
        // The result must be a list of FileNode or null; a null list skips the listener call.
        List<FileNode> uploadedItems = (List) obj;
        // User uploads complete here directly; other uploads go through finishUpload, which
        // completes only once the queue has stopped uploading.
        if (this.uploadAction.uploadQueue.isUserUpload()) {
            UploadFileAction$UploadBroadcastReceiver.clearActiveAction(this.uploadAction.log);
            String msg = this.uploadAction.context.getString(R.string.tp);
            if (this.uploadAction.uploadQueue.hasSkippedItems()) {
                String toastString = this.uploadAction.context.getString(R.string.tq, this.uploadAction.context.getString(R.string.aB));
                if (!this.uploadAction.silent) {
                    this.uploadAction.toastFactory.makeToast(toastString, Toast.LENGTH_SHORT).show();
                }
            }
            if (this.uploadAction.uploadQueue.hasFailedItems()) {
                // Any failed item switches the message from the success string to the failure
                // string; the completion title and ticker below pick from the same pair.
                msg = this.uploadAction.context.getString(R.string.aW);
            }
            this.uploadAction.updateProgress(100);
            UploadFileAction.setNotificationTitle(this.uploadAction.log, msg + " " + this.uploadAction.transferStatusUtils.getSummaryText());
            this.uploadAction.setNotificationInfo("100%");
            this.uploadAction.transferStatusUtils.setProgress(100, this.uploadAction.transferStatusUtils.getSummaryText(), "");
            if (!this.uploadAction.uploadQueue.hasFailedItems()) {
                this.uploadAction.completionBuilder.setContentTitle(this.uploadAction.context.getString(R.string.tp));
            } else {
                this.uploadAction.completionBuilder.setContentTitle(this.uploadAction.context.getString(R.string.aW));
            }
            this.uploadAction.completionBuilder.mContentInfo = this.uploadAction.transferStatusUtils.getSummaryText();
            this.uploadAction.completionBuilder.setTicker(msg).setContentText(this.uploadAction.transferStatusUtils.getSummaryText());
            if (!this.uploadAction.uploadQueue.hasFailedItems()) {
                this.uploadAction.completionBuilder.setTicker(this.uploadAction.context.getString(R.string.tp));
            } else {
                this.uploadAction.completionBuilder.setTicker(this.uploadAction.context.getString(R.string.aW));
            }
            // setCompleted receives the ticker text of a freshly built completion notification, so
            // the ticker set just above must come first.
            this.uploadAction.transferStatusUtils.setCompleted(this.uploadAction.completionBuilder.build().tickerText, this.uploadAction.transferStatusUtils.getSummaryText());
            // The progress notification under id 3 is always removed. The completion notification
            // under 47857 is posted with auto-cancel only if the queue asks for completion
            // notices; otherwise any earlier one is removed as well.
            if (this.uploadAction.uploadQueue.shouldNotifyCompletion()) {
                this.uploadAction.notificationManager.cancel(3);
                this.uploadAction.completionBuilder.setAutoCancel(true);
                this.uploadAction.notificationManager.notify(47857, this.uploadAction.completionBuilder.build());
            } else {
                this.uploadAction.notificationManager.cancel(3);
                this.uploadAction.notificationManager.cancel(47857);
            }
            if (this.uploadAction.preferences != null) {
                this.uploadAction.preferences.putBoolean("is_upload_in_progress_key", false);
            }
            if (uploadedItems != null && this.uploadAction.listener != null) {
                this.uploadAction.listener.onFileActionResult(this.uploadAction, uploadedItems);
            }
        } else {
            finishUpload(uploadedItems);
        }
        this.uploadAction.wifiConnectionStateListener.unregister(this.uploadAction.messageHandler);
    }

    @Override
    public final void onCancelled() {
        // The cancelled flag makes this body run once: it is set at the end, and onError checks it
        // too.
        if (!this.uploadAction.statusUiUpdater.isCancelled()) {
            // Quiet cancels and silent actions only drop the progress notification; otherwise a
            // cancel notification replaces it under 47857.
            if (!this.uploadAction.uploadQueue.isCancelledQuietly() && !this.uploadAction.silent) {
                String txt;
                String body;
                Intent intent = new Intent("com.bridato.syncdrive.intent.action.CANCEL_UPLOAD");
                this.uploadAction.cancelNotification.getNotification().contentIntent = PendingIntent.getActivity(this.uploadAction.context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                // A backup cancelled while sync is still running shows the cancelled text in
                // parentheses followed by an extra string; every other case shows the cancelled
                // text alone.
                if (this.uploadAction.uploadQueue.isBackup() && !this.uploadAction.syncState.isStopped()) {
                    txt = this.uploadAction.context.getString(R.string.aV);
                    body = "(" + this.uploadAction.transferStatusUtils.getCancelledText() + ") " + this.uploadAction.context.getString(R.string.bh);
                } else {
                    String claptext;
                    if (this.uploadAction.uploadQueue.isBackup()) {
                        claptext = this.uploadAction.context.getString(R.string.aV);
                    } else {
                        claptext = this.uploadAction.context.getString(R.string.gi);
                    }
                    txt = claptext;
                    body = this.uploadAction.transferStatusUtils.getCancelledText();
                }
                this.uploadAction.cancelNotification.setLatestEventInfo(txt, body, this.uploadAction.cancelNotification.getNotification().contentIntent);
                this.uploadAction.cancelNotification.getNotification().tickerText = txt;
                this.uploadAction.cancelNotification.getNotification().flags |= Notification.FLAG_AUTO_CANCEL;
                this.uploadAction.notificationManager.cancel(3);
                this.uploadAction.notificationManager.notify(47857, this.uploadAction.cancelNotification.getNotification());
            } else {
                this.uploadAction.notificationManager.cancel(3);
            }
            if (this.uploadAction.preferences != null) {
                this.uploadAction.preferences.putBoolean("is_upload_in_progress_key", false);
            }
            this.uploadAction.statusUiUpdater.setCancelled(true);
            this.uploadAction.wifiConnectionStateListener.unregister(this.uploadAction.messageHandler);
        }
    }

    @Override
    public final void onBatchFinished() {
        // The uploaded ids are copied into a new list before the record thread starts, so later
        // changes to the queue's list do not reach that thread.
        ArrayList ids = new ArrayList<>(this.uploadAction.uploadQueue.getUploadedIds());
        new Thread(new UploadFileAction$UploadFileUploadCallback$RecordUpload(this, ids)).start();
        Date date = new Date();
        // The last upload date is stored as text produced by the converter, with false as its
        // second argument.
        this.uploadAction.preferenceManager.setLastUploadDate(this.uploadAction.converter.formatDate(date, false));
        this.uploadAction.wifiConnectionStateListener.unregister(this.uploadAction.messageHandler);
        this.uploadAction.transferStatusUtils.setActive(false);
    }

    @Override
    public final void onStopped(boolean startAfterReturn) {
        String cancelText;
        // Only a stop that will restart afterwards marks the status screen cancelled; the
        // notification text gains a prefix when sync is on and not stopped.
        if (startAfterReturn) {
            cancelText = this.uploadAction.context.getString(this.uploadAction.syncUtils.isSyncEnabled() ? R.string.aV : R.string.gi);
            String cancelTextNotification = cancelText;
            if (this.uploadAction.syncUtils.isSyncEnabled() && !this.uploadAction.syncState.isStopped()) {
                cancelTextNotification = this.uploadAction.context.getString(R.string.bh);
                cancelTextNotification = cancelTextNotification + " " + this.uploadAction.context.getString(R.string.aV);
            }
            this.uploadAction.transferStatusUtils.setCancelled(cancelTextNotification, true);
        }
        // With sync enabled, sync is signalled as started and resumed whether or not the upload
        // restarts.
        if (this.uploadAction.syncUtils.isSyncEnabled()) {
            this.uploadAction.syncUtils.onSyncStarted();
            this.uploadAction.syncUtils.resumeSync();
        }
        this.uploadAction.wifiConnectionStateListener.unregister(this.uploadAction.messageHandler);
    }

    @Override
    public final void onItemInterrupted(boolean backedUp, DescriptionItem uploadedItem) {
        // When the user is notified and the item was reported backed up but is not marked so,
        // status flag 8 is set instead of finishing. onProgress and MyHandler then stop updating,
        // and execute refuses new requests until the AlertActivity handler clears the flag.
        if (this.uploadAction.uploadQueue.isNotifyUser() && backedUp && !uploadedItem.isBackedUp()) {
            this.uploadAction.uploadQueue.addStatusFlag(8);
        } else {
            // toastShown is shared with onNetworkSwitched and the AlertActivity handler, so this
            // toast appears at most once per action.
            if (!this.uploadAction.silent && !this.uploadAction.toastShown) {
                this.uploadAction.toastShown = true;
                String msg = this.uploadAction.context.getString(R.string.oI, this.uploadAction.context.getString(R.string.aB));
                this.uploadAction.toastFactory.makeToast(msg, Toast.LENGTH_SHORT).show();
            }
            finishUpload((List) null);
            // The handler stays registered while the queue keeps uploading.
            if (!this.uploadAction.uploadQueue.isUploading()) {
                this.uploadAction.wifiConnectionStateListener.unregister(this.uploadAction.messageHandler);
            }
        }
        // The listener is asked about a retry in both branches.
        if (this.uploadAction.listener != null) {
            this.uploadAction.listener.shouldRetry(this.uploadAction);
        }
        (new Object[1])[0] = this.uploadAction.uploadQueue.getQueueState();
    }

    @Override
    public final void onChunkUploaded(TransportCallback$ChunkRef chunkRef) {
    }

    @Override
    public final void onRetry(int attempt) {
    }

    @Override
    public final void onStatusChanged(Status nextStatus) {
    }

    @Override
    public final void onNetworkSwitched() {
        if (!this.uploadAction.silent && !this.uploadAction.toastShown) {
            this.uploadAction.toastShown = true;
            String msg = this.uploadAction.context.getString(R.string.oI, this.uploadAction.context.getString(R.string.aB));
            this.uploadAction.toastFactory.makeToast(msg, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Replays the queue's totals with the throttle cleared. The same byte counts are passed as
     * overall and item sizes, so both percentages match; for example 300 of 1200 bytes gives 25
     * either way.
     */
    public final void refreshProgress() {
        this.lastProgressTime = 0;
        onProgress(this.uploadAction.uploadQueue.getUploadedBytes(), this.uploadAction.uploadQueue.getTotalBytes(), this.uploadAction.uploadQueue.getUploadedBytes(), this.uploadAction.uploadQueue.getTotalBytes(), this.uploadAction.uploadQueue.getCurrentIndex(), this.uploadAction.uploadQueue.getItemTotal());
    }

    @SuppressLint("StringFormatMatches")
    private void finishUpload(List<FileNode> uploadedItems) {
        // Once the queue has stopped uploading, the completion UI is shown. While it still runs,
        // progress is refreshed only if the last state from onProgressUpdate was 0; any other
        // state leaves everything unchanged.
        if (!this.uploadAction.uploadQueue.isUploading()) {
            String msg;
            UploadFileAction$UploadBroadcastReceiver.clearActiveAction(this.uploadAction.log);
            this.uploadAction.updateProgress(100);
            UploadFileAction.setNotificationTitle(this.uploadAction.log, this.uploadAction.statusUiUpdater.getCompletedTitle(this.uploadAction.context));
            this.uploadAction.setNotificationInfo("100%");
            this.uploadAction.transferStatusUtils.setProgress(100, this.uploadAction.statusUiUpdater.getCompletedTitle(this.uploadAction.context), "");
            // Passing false gives the completion builder its success title, summary and ticker;
            // the ticker is then set to msg below.
            this.uploadAction.setNotificationIntent(false);
            String toastString;
            if (this.uploadAction.uploadQueue.hasSkippedItems()) {
                toastString = this.uploadAction.context.getString(R.string.tq, this.uploadAction.context.getString(R.string.aB));
                if (!this.uploadAction.silent) {
                    this.uploadAction.toastFactory.makeToast(toastString, Toast.LENGTH_SHORT).show();
                }
            }
            if (!this.uploadAction.uploadQueue.hasFailedItems()) {
                msg = this.uploadAction.context.getString(R.string.tp);
            } else {
                msg = this.uploadAction.context.getString(R.string.aW);
            }
            UploadFileAction.setNotificationTitle(this.uploadAction.log, msg + " " + this.uploadAction.transferStatusUtils.getSummaryText());
            this.uploadAction.completionBuilder.setTicker(msg).setContentText(this.uploadAction.transferStatusUtils.getSummaryText());
            // Unlike onSuccess, setCompleted receives msg directly here.
            this.uploadAction.transferStatusUtils.setCompleted(msg, this.uploadAction.transferStatusUtils.getSummaryText());
            if (this.uploadAction.uploadQueue.shouldNotifyCompletion()) {
                this.uploadAction.notificationManager.cancel(3);
                this.uploadAction.completionBuilder.setAutoCancel(true);
                this.uploadAction.notificationManager.notify(47857, this.uploadAction.completionBuilder.build());
            } else {
                this.uploadAction.notificationManager.cancel(3);
                this.uploadAction.notificationManager.cancel(47857);
            }
            if (this.uploadAction.preferences != null) {
                this.uploadAction.preferences.putBoolean("is_upload_in_progress_key", false);
            }
            if (uploadedItems != null && this.uploadAction.listener != null) {
                this.uploadAction.listener.onFileActionResult(this.uploadAction, uploadedItems);
            }
        } else if (this.uploadAction.currentState == 0) {
            // Overall progress comes from the queue itself rather than from byte counts.
            int overallProgress = this.uploadAction.uploadQueue.getOverallProgress();
            this.uploadAction.setNotificationInfo(overallProgress + "%");
            UploadFileAction.setNotificationTitle(this.uploadAction.log, this.uploadAction.statusUiUpdater.getProgressTitle(this.uploadAction.context));
            String status = this.uploadAction.transferStatusUtils.getDetailText();
            if (UploadFileAction.currentNotification != null && status != null) {
                UploadFileAction.currentNotification.setContentText(status);
            }
            this.uploadAction.updateProgress(overallProgress);
            this.uploadAction.transferStatusUtils.setProgress(overallProgress, this.uploadAction.statusUiUpdater.getProgressTitle(this.uploadAction.context), status);
            if (UploadFileAction.currentNotification != null && this.uploadAction.uploadQueue.isNotifyUser()) {
                this.uploadAction.notificationManager.notify(3, UploadFileAction.currentNotification.build());
            }
        }
    }
}
