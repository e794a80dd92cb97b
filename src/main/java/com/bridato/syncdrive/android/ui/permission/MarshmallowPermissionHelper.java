package com.bridato.syncdrive.android.ui.permission;

import android.app.Application;
import android.content.Context;

import com.bridato.syncdrive.android.model.configuration.ApiConfigManager;
import com.bridato.syncdrive.android.ui.application.SyncDrive;
import com.minonia.p2p.containers.ItemCategory;
import com.minonia.storage.preferences.PreferencesEndPoint;

import java.util.HashMap;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class MarshmallowPermissionHelper {

    protected Map<String, ItemCategory> itemCategories = new HashMap<>();

    @Inject
    SyncDrive mSyncDrive;
    @Inject
    Context mContext;
    @Inject
    PreferencesEndPoint mPreferencesEndPoint;
    @Inject
    ApiConfigManager mConfigManager;


    /**
     * Order: initialize the application, then drop the stored manual_mdn value, then refresh the
     * configuration. The injected Context must be the Application, or the cast fails.
     */
    public final void initPermissions() {
        mSyncDrive.initialize((Application) mContext);
        mPreferencesEndPoint.remove("manual_mdn");
        mConfigManager.refreshConfiguration();
    }

}
