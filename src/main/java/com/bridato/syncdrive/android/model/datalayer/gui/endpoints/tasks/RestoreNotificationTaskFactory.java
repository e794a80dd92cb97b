/*
 * Each task fetches the vault usage and posts the restore notification only when all three
 * conditions in doInBackground hold. It then sets the attempted flag in a finally block. The
 * result, a Usage or the caught ModelException, is routed by onPostExecute to onSuccess or onError
 * of the raw callback.
 */
package com.bridato.syncdrive.android.model.datalayer.gui.endpoints.tasks;

import com.bridato.syncdrive.android.model.ModelException;
import com.bridato.syncdrive.android.model.application.NotificationCreator;
import com.bridato.syncdrive.android.model.datalayer.api.dv.user.UsageManager;
import com.bridato.syncdrive.android.model.datalayer.api.dv.user.resp.Usage;
import com.bridato.syncdrive.android.model.datalayer.gui.callback.AbstractGuiCallback;
import com.bridato.syncdrive.android.model.util.AsyncTask;
import com.minonia.storage.preferences.PreferencesEndPoint;
import com.minonia.util.Log;

import javax.inject.Inject;
import javax.inject.Provider;

/**
 * Makes the task that checks once whether to offer a restore: when the user's vault holds data
 * and this device has never finished a backup ("initial_sync_key" unset), the restore
 * notification (20750) is posted. The check is marked done ("restore_notif_chk_attempted")
 * whatever it found; the callback gets the vault's Usage or the error.
 */
public class RestoreNotificationTaskFactory {

    static final int RESTORE_NOTIFICATION_ID = 20750;

    private final Log log;
    private final Provider<UsageManager> usageManagerProvider;
    private final PreferencesEndPoint preferences;
    private final Provider<NotificationCreator> notificationCreatorProvider;

    @Inject
    public RestoreNotificationTaskFactory(Log log, Provider<UsageManager> usageManagerProvider,
            PreferencesEndPoint preferences, Provider<NotificationCreator> notificationCreatorProvider) {
        this.log = log;
        this.usageManagerProvider = usageManagerProvider;
        this.preferences = preferences;
        this.notificationCreatorProvider = notificationCreatorProvider;
    }

    /**
     * The callback is a raw type, so onSuccess takes the Usage as a plain Object, hence the
     * unchecked suppression.
     */
    @SuppressWarnings("unchecked")
    public AsyncTask<Void, Void, Object> create(final AbstractGuiCallback callback) {
        return new AsyncTask<Void, Void, Object>(log) {
            @Override
            protected Object doInBackground(Void... params) {
                try {
                    // The usage manager and the notification creator are taken from their
                    // providers when the task runs, not when the factory is built.
                    Usage usage = usageManagerProvider.get().getUsage(false);
                    // A missing initial_sync_key reads as 0. For example, used=4096 with the key
                    // unset posts the notification, while used=0 or a non-zero initial_sync_key
                    // skips it.
                    if (usage != null && usage.getUsed() > 0 && preferences.getLong("initial_sync_key", 0) == 0) {
                        notificationCreatorProvider.get().postNotification(RESTORE_NOTIFICATION_ID);
                    }
                    // A null usage is still returned and so reaches onSuccess as null.
                    return usage;
                } catch (ModelException e) {
                    return e;
                } finally {
                    // Because this runs in finally, the check is marked attempted on success, on a
                    // ModelException and even when an unchecked exception leaves the method.
                    preferences.putBoolean("restore_notif_chk_attempted", true);
                }
            }

            @Override
            protected void onPostExecute(Object result) {
                if (result instanceof Exception) {
                    callback.onError((Exception) result);
                } else {
                    callback.onSuccess(result);
                }
            }
        };
    }
}
