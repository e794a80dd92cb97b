/*
 * Runs on the UI thread to close the activity's progress dialog and, only when the message is
 * non-empty, to show it in a warning dialog under the given title.
 */
package com.bridato.syncdrive.android.ui.atp;

import android.text.TextUtils;

class AbstractAtpAuthActivity$ShowErrorTask implements Runnable
{
    final AbstractAtpAuthActivity activity;
    final String title;
    final String message;

    /**
     * Takes the message before the title, the reverse order of showErrorOnUiThread's parameters.
     */
    AbstractAtpAuthActivity$ShowErrorTask(AbstractAtpAuthActivity activity, String message, String title)
    {
        this.activity = activity;
        this.title = title;
        this.message = message;
    }
    @Override
    public void run()
    {
        activity.showProgressDialog(false);
        if (!TextUtils.isEmpty(message))
        {
            activity.showWarningDialog(title, message);
        }
    }
}
