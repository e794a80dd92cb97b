/*
 * Decides off the main thread whether to show in-app feedback, then either starts
 * InAppFeedbackActivity or goes straight to the screen that activity would lead to. Feedback is
 * offered only when a resource flag is true, the stored feedback_status is 0, and either no
 * transfers are pending or forceFeedback is set. For example, with the flag on, status 0, 2
 * pending transfers and forceFeedback false, the result is false and the next screen opens
 * directly.
 */
package com.bridato.syncdrive.android.ui.feedback;

import android.content.Context;
import android.content.Intent;

import com.bridato.syncdrive.android.model.util.AsyncTask;
import com.bridato.syncdrive.android.ui.R;
import com.bridato.syncdrive.android.ui.cloudfallback.activities.ContentRestoreEndActivity;
import com.bridato.syncdrive.android.ui.p2p.activities.ClientExitActivity;
import com.minonia.mct.sdk.interfaces.MobileContentTransfer;
import com.minonia.storage.preferences.PreferencesEndPoint;
import com.minonia.util.Log;

public class InAppFeedbackAsyncTask extends AsyncTask {

    private static String logTag = "InAppFeedbackAsyncTask";

    private final Context context;
    private final PreferencesEndPoint preferences;
    public final int feedbackType;
    private final boolean forceFeedback;

    public InAppFeedbackAsyncTask(Log log, final Context context,PreferencesEndPoint preferences, int feedbackType, boolean forceFeedback) {
        super(log);

        this.context = context;
        this.preferences = preferences;
        this.feedbackType = feedbackType;
        this.forceFeedback = forceFeedback;
    }

    @Override
    protected Object doInBackground(Object[] objects) {
        // The first execute argument must be a MobileContentTransfer; anything else fails this
        // cast.
        MobileContentTransfer transfer = (MobileContentTransfer) objects[0];
        int feedbackStatus = preferences.getInt("feedback_status", 0);
        boolean result = context.getResources().getBoolean(R.bool.H)
                && feedbackStatus == 0;
        result = result && (transfer.countPending() == 0 || forceFeedback);
        return result;
    }

    @Override
    protected void onPostExecute(Object object) {
        Boolean result = (Boolean) object;
        super.onPostExecute(result);
       if (result) {
            // start InAppFeedbackActivity
            try {
            	Intent intent = new Intent(context, InAppFeedbackActivity.class);
            	// FLAG_ACTIVITY_NEW_TASK lets the activity start from a context that need not be
            	// an activity.
            	intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("feedback_type", feedbackType);
                context.startActivity(intent);} 
            catch (Exception e) {
            	}
        } else {
            // continue as usual, depending on feedback type
            if (feedbackType == 1) {
                Intent gotoContentRestoreEndActivity = new Intent(context, ContentRestoreEndActivity.class);
                gotoContentRestoreEndActivity.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(gotoContentRestoreEndActivity);
            } else if (feedbackType == 0) {
                Intent gotoClientExitActivity = new Intent(context, ClientExitActivity.class);
                gotoClientExitActivity.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(gotoClientExitActivity);
            }
        }
    }
}
