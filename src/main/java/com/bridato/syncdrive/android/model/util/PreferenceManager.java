package com.bridato.syncdrive.android.model.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.minonia.util.Log;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * The app's state kept between runs. It shares the CloudSDK's preferences file, so it sees what
 * the SDK stores (configuration versions, login status), and adds the app's own values: transfer
 * counters, the contacts-backup (NAB) switch, whether the default sync settings were applied and
 * the date of the last upload.
 */
@Singleton
public class PreferenceManager extends com.minonia.cloudsdk.utils.PreferenceManager {

    static final String UPLOAD_COUNT = "upload_count";
    static final String DOWNLOAD_COUNT = "download_count";
    static final String NAB_ENABLED = "nab_enabled";
    static final String DEFAULT_SYNC_APPLIED = "default_sync_applied";
    static final String LAST_UPLOAD_DATE = "last_upload_date";

    private final SharedPreferences preferences;

    @Inject
    public PreferenceManager(Log log, PackageNameHelper packageNameHelper, Context context) {
        super(log, packageNameHelper, context);
        preferences = context.getSharedPreferences(packageNameHelper.getPackageName() + ".cloudsdk",
                Context.MODE_PRIVATE);
    }

    /**
     * 1 once a client configuration has been downloaded, 0 before.
     */
    public int getSettingsState() {
        return readSNCClientVersion() > 0 ? 1 : 0;
    }

    /**
     * 1 while the user is logged in, 0 otherwise.
     */
    public int getAuthorizationState() {
        return readUserLoginStatus() ? 1 : 0;
    }

    /**
     * True once the user has signed up and logged in.
     */
    public boolean isProvisioned() {
        return readUserLoginStatus();
    }

    public void setUploadCount(int count) {
        preferences.edit().putInt(UPLOAD_COUNT, count).apply();
    }

    public void setDownloadCount(int count) {
        preferences.edit().putInt(DOWNLOAD_COUNT, count).apply();
    }

    public void setNabEnabled(boolean enabled) {
        preferences.edit().putBoolean(NAB_ENABLED, enabled).apply();
    }

    public boolean isDefaultSyncApplied() {
        return preferences.getBoolean(DEFAULT_SYNC_APPLIED, false);
    }

    public void setDefaultSyncApplied(boolean applied) {
        preferences.edit().putBoolean(DEFAULT_SYNC_APPLIED, applied).apply();
    }

    public void setLastUploadDate(String date) {
        preferences.edit().putString(LAST_UPLOAD_DATE, date).apply();
    }

    /**
     * True when the user chose to go on without finishing the account's provisioning (key
     * "provisioning_skipped"); the home screen then does not wait for it.
     */
    public boolean isProvisioningSkipped() {
        return preferences.getBoolean("provisioning_skipped", false);
    }
}
