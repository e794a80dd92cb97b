/*
 * Runs an update check as a background task and passes its Boolean result to an optional callback
 * when the task completes. The background step reads a boolean resource and returns false whatever
 * its value, so the callback is told false in every case.
 */
package com.bridato.syncdrive.android.model.nab.util;

import android.content.Context;
import android.content.res.Resources;

import com.bridato.syncdrive.android.model.R;
import com.bridato.syncdrive.android.model.util.AsyncTask;
import com.bridato.syncdrive.android.model.util.sync.SyncUtils$UpdateCheckCallback;
import com.minonia.syncdrive.android.nab.NabManager;
import com.minonia.util.Log;

public class UpdateCheckUtilsTask extends AsyncTask<Void, Void, Boolean> {
    private static final String LOG_TAG = "UpdateCheckUtilsTask";
    
    private SyncUtils$UpdateCheckCallback callback;
    private boolean isBgUpdateCheck;
    private NabManager mNabManager;
    private final Resources mResources;

    
    public UpdateCheckUtilsTask(final Log log, final Context context, final SyncUtils$UpdateCheckCallback callback,
            final boolean isBgUpdateCheck, final Resources resources, final NabManager nabManager) {
        // The Log goes to the AsyncTask base; the context argument is not stored.
        super(log);
        this.callback = callback;
        mNabManager = nabManager;
        this.isBgUpdateCheck = isBgUpdateCheck;
        mResources = resources;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
    	mResources.getBoolean(R.bool.l);
        return false;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        // A null callback is allowed, and the result is then dropped.
        if (callback != null) {
            callback.onUpdateChecked(result);
        }
    }
}
