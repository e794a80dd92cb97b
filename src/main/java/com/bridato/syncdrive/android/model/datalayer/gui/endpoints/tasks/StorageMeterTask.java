package com.bridato.syncdrive.android.model.datalayer.gui.endpoints.tasks;

import com.bridato.syncdrive.android.model.ModelException;
import com.bridato.syncdrive.android.model.datalayer.api.dv.user.UsageManager;
import com.bridato.syncdrive.android.model.datalayer.api.dv.user.resp.Usage;
import com.bridato.syncdrive.android.model.datalayer.gui.callback.AbstractGuiCallback;
import com.bridato.syncdrive.android.model.util.AsyncTask;
import com.minonia.storage.preferences.PreferencesEndPoint;
import com.minonia.util.Log;

/**
 * Reads the user's vault usage in the background and stores it in the preferences
 * ("onlineStorageUsed" and "onlineStorageTotal", in bytes), where the storage meter of the
 * screens reads it; the callback, if any, then gets the Usage or the error. The time of the last
 * run is kept so screens can space their requests.
 */
public class StorageMeterTask extends AsyncTask<Void, Void, Object> {

    static final String TAG = "StorageMeterTask";

    private static volatile long lastExecutedTime;

    private final UsageManager usageManager;
    private final PreferencesEndPoint preferencesEndPoint;
    private final AbstractGuiCallback<Usage> callback;

    StorageMeterTask(Log log, UsageManager usageManager, PreferencesEndPoint preferencesEndPoint,
            AbstractGuiCallback<Usage> callback) {
        super(log);
        this.usageManager = usageManager;
        this.preferencesEndPoint = preferencesEndPoint;
        this.callback = callback;
    }

    /**
     * When the usage was last asked for (System.currentTimeMillis), 0 before the first time.
     */
    public static long getLastExecutedTime() {
        return lastExecutedTime;
    }

    @Override
    protected Object doInBackground(Void... params) {
        lastExecutedTime = System.currentTimeMillis();
        try {
            Usage usage = usageManager.getUsage(false);
            if (usage != null) {
                preferencesEndPoint.putLong("onlineStorageTotal", usage.getTotal());
                preferencesEndPoint.putLong("onlineStorageUsed", usage.getUsed());
            }
            return usage;
        } catch (ModelException e) {
            log.w(TAG, "usage not read: ", e.getCode());
            return e;
        }
    }

    @Override
    protected void onPostExecute(Object result) {
        if (callback == null) {
            return;
        }
        if (result instanceof Exception) {
            callback.onError((Exception) result);
        } else {
            callback.onSuccess((Usage) result);
        }
    }
}
