/*
 * Turns ContentProgress callbacks into updates for ContentRestoreActivity: byte counts become a
 * whole percentage in its wait dialog, while errors and completions only go to the activity's log.
 * The labelled variants are handled the same way, with the label added to the log line.
 */
package com.bridato.syncdrive.android.ui.cloudfallback.activities;

import com.bridato.syncdrive.android.ui.R;
import com.minonia.mct.sdk.interfaces.ContentProgress;
import com.minonia.mct.sdk.transfer.ProgressInfo;

/**
 * Progress of the cloud downloads (inventory, settings, data collection) that ContentRestoreActivity
 * waits for: the percentage is shown in its wait dialog and failures are logged.
 */
class ContentRestoreActivity$CloudDownloadProgress implements ContentProgress {

    final ContentRestoreActivity activity;

    ContentRestoreActivity$CloudDownloadProgress(ContentRestoreActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onProgress(ProgressInfo progressInfo) {
        // A zero or negative total is skipped, which avoids dividing by zero and leaves the
        // previous message shown.
        if (progressInfo.getTotalBytes() > 0) {
            // Multiplying by 100L first keeps the math in long and avoids truncating to zero; 750
            // of 3000 bytes gives 75000 / 3000 = 75.
            final int percent = (int) (100L * progressInfo.getTransferredBytes() / progressInfo.getTotalBytes());
            // The dialog text is set on the UI thread because progress is reported from the
            // download work.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    activity.setProgressMessage(activity.getString(R.string.mct_wait_progress_message, percent));
                }
            });
        }
    }

    @Override
    public void onError(Exception e) {
        activity.mLog.e("ContentRestoreActivity", "cloud download failed: ", e);
    }

    @Override
    public void onComplete() {
        activity.mLog.d("ContentRestoreActivity", "cloud download complete");
    }

    @Override
    public void onProgress(String label, ProgressInfo progressInfo) {
        onProgress(progressInfo);
    }

    @Override
    public void onError(String label, Exception e) {
        activity.mLog.e("ContentRestoreActivity", "cloud download of ", label, " failed: ", e);
    }

    @Override
    public void onComplete(String label, long count) {
        activity.mLog.d("ContentRestoreActivity", "cloud download of ", label, " complete: ", count);
    }

    /**
     * Step notices are ignored; only byte progress changes the dialog.
     */
    @Override
    public void onStep() {
    }
}
