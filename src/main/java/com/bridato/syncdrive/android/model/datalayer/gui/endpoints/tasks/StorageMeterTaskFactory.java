package com.bridato.syncdrive.android.model.datalayer.gui.endpoints.tasks;

import com.bridato.syncdrive.android.model.datalayer.api.dv.user.UsageManager;
import com.bridato.syncdrive.android.model.datalayer.api.dv.user.resp.Usage;
import com.bridato.syncdrive.android.model.datalayer.gui.callback.AbstractGuiCallback;
import com.minonia.storage.preferences.PreferencesEndPoint;
import com.minonia.util.Log;

import javax.inject.Inject;
import javax.inject.Provider;

/**
 * Makes the tasks that read the user's vault usage for the storage meter (see StorageMeterTask).
 */
public class StorageMeterTaskFactory {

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

    /**
     * @param callback told the usage or the error; may be null
     */
    public StorageMeterTask create(AbstractGuiCallback<Usage> callback) {
        return new StorageMeterTask(log, usageManagerProvider.get(), preferencesEndPoint, callback);
    }
}
