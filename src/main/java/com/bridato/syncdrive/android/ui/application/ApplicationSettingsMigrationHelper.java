package com.bridato.syncdrive.android.ui.application;

import android.content.SharedPreferences;

import com.bridato.syncdrive.android.model.util.sync.SyncConfigurationPrefHelper;
import com.minonia.storage.preferences.PreferencesEndPoint;
import com.minonia.util.Log;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Moves the sync settings that earlier versions kept in the app's preferences (the data classes to
 * back up and Wi-Fi only) into the settings provider, where the sync reads them now. Each moved key
 * is removed from the preferences, so a setting is moved once and a later change made in the
 * settings is never overwritten.
 */
@Singleton
public class ApplicationSettingsMigrationHelper {

    static final String TAG = "ApplicationSettingsMigrationHelper";

    private final PreferencesEndPoint preferencesEndPoint;
    private final SyncConfigurationPrefHelper syncConfigurationPrefHelper;
    private final Log log;

    @Inject
    public ApplicationSettingsMigrationHelper(PreferencesEndPoint preferencesEndPoint,
            SyncConfigurationPrefHelper syncConfigurationPrefHelper, Log log) {
        this.preferencesEndPoint = preferencesEndPoint;
        this.syncConfigurationPrefHelper = syncConfigurationPrefHelper;
        this.log = log;
    }

    public final void migrateSettings() {
        SharedPreferences preferences = preferencesEndPoint.getSharedPreferences();
        for (String key : SyncConfigurationPrefHelper.SYNC_KEYS) {
            migrate(preferences, key);
        }
        migrate(preferences, "contacts.sync");
        migrate(preferences, "is.wifi.on");
    }

    /**
     * A legacy value is a boolean or, in older versions still, an int where 1 means on.
     */
    private void migrate(SharedPreferences preferences, String key) {
        if (preferences.contains(key)) {
            boolean value;
            try {
                value = preferences.getBoolean(key, false);
            } catch (ClassCastException e) {
                value = preferences.getInt(key, 0) == 1;
            }
            syncConfigurationPrefHelper.setBoolean(key, value);
            preferencesEndPoint.remove(key);
            log.d(TAG, "moved setting ", key, "=", value);
        }
    }
}
