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
     * Order: drop the stored manual_mdn value, then refresh the configuration. The application is
     * initialized once at its start (SyncDriveApplication), before any screen can use this helper.
     */
    public final void initPermissions() {
        mPreferencesEndPoint.remove("manual_mdn");
        mConfigManager.refreshConfiguration();
    }

}
