package com.bridato.syncdrive.android.model.datalayer.gui.endpoints.tasks;

import com.bridato.syncdrive.android.model.ModelException;
import com.bridato.syncdrive.android.model.datalayer.api.dv.user.UsageManager;
import com.bridato.syncdrive.android.model.datalayer.api.dv.user.resp.Usage;
import com.bridato.syncdrive.android.model.datalayer.gui.callback.AbstractGuiCallback;
import com.bridato.syncdrive.android.model.util.AsyncTask;
import com.minonia.storage.preferences.PreferencesEndPoint;
import com.minonia.util.Log;

import javax.inject.Inject;
import javax.inject.Provider;

/**
 * Makes tasks that read the user's vault usage in the background and store it in the preferences
 * ("onlineStorageUsed" and "onlineStorageTotal", in bytes), where the storage meter of the
 * screens reads it; the callback, if any, then gets the Usage or the error.
 */
public class StorageMeterTaskFactory {

    static final String TAG = "StorageMeterTask";

    private final Log log;
    private final Provider<UsageManager> usageManagerProvider;
    private final PreferencesEndPoint preferencesEndPoint;

    @Inject
    public StorageMeterTaskFactory(Log log, Provider<UsageManager> usageManagerProvider,
            PreferencesEndPoint preferencesEndPoint) {
        this.log = log;
        this.usageManagerProvider = usageManagerProvider;
        this.preferencesEndPoint = preferencesEndPoint;
    }

    public AsyncTask<Void, Void, Object> create(final AbstractGuiCallback<Usage> callback) {
        return new AsyncTask<Void, Void, Object>(log) {

            @Override
            protected Object doInBackground(Void... params) {
                try {
                    Usage usage = usageManagerProvider.get().getUsage(false);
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
        };
    }
}
