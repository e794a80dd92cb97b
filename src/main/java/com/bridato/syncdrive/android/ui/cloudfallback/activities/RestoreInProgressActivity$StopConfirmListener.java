/*
 * Dialog button callback that confirms a restore stop. It shows a short stopped toast and asks the
 * progress activity to stop. The which argument is ignored, so any button bound to this listener
 * stops the restore.
 */
package com.bridato.syncdrive.android.ui.cloudfallback.activities;

import android.content.DialogInterface;
import android.widget.Toast;

import com.bridato.syncdrive.android.ui.R;

class RestoreInProgressActivity$StopConfirmListener
    implements android.content.DialogInterface.OnClickListener
{

    public final void onClick(DialogInterface dialogInterface, int which)
    {
        // The toast is shown before the stop request is made.
        Toast.makeText(activity, activity.getString(R.string.mct_in_progress_stopped_message), Toast.LENGTH_SHORT).show();
        activity.onStopRequested();
    }

    RestoreInProgressActivity$StopConfirmListener(RestoreInProgressActivity activity)
    {
        this.activity = activity;
    }

    final RestoreInProgressActivity activity;
}
