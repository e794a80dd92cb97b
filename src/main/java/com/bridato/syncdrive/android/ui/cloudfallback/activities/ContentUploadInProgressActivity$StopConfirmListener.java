package com.bridato.syncdrive.android.ui.cloudfallback.activities;

import android.content.DialogInterface;
import android.widget.Toast;

import com.bridato.syncdrive.android.ui.R;

/**
 * Handles the stop button of the upload confirm dialog: a short toast, then the stop request.
 */
class ContentUploadInProgressActivity$StopConfirmListener implements DialogInterface.OnClickListener {

    final ContentUploadInProgressActivity activity;

    ContentUploadInProgressActivity$StopConfirmListener(ContentUploadInProgressActivity activity) {
        this.activity = activity;
    }

    public final void onClick(DialogInterface dialogInterface, int which) {
        Toast.makeText(activity, activity.getString(R.string.mct_in_progress_stopped_message), Toast.LENGTH_SHORT).show();
        activity.onStopRequested();
    }
}
