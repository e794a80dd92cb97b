package com.minonia.cloudsdk.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.minonia.util.Log;

/**
 * The SDK's own state kept between runs: downloaded configuration versions, the application
 * version the client configuration was stored with, the preview images data version, whether the
 * first vault sync succeeded, whether the user is logged in, and strings saved by key (such as the
 * session values of the authentication storage). Stored in the private
 * SharedPreferences file "&lt;package&gt;.cloudsdk".
 */
public class PreferenceManager {

    private static final String LOG_TAG = "PreferenceManager";

    static final String SNC_GLOBAL_VERSION = "snc_global_version";
    static final String SNC_CLIENT_VERSION = "snc_client_version";
    static final String CLIENT_CONFIG_APP_VERSION = "client_config_app_version";
    static final String PREVIEW_IMAGES_VERSION = "preview_images_version";
    static final String INITIAL_SYNC_STATUS = "initial_sync_status";
    static final String USER_LOGIN_STATUS = "user_login_status";

    private final Log mLog;
    private final PackageNameHelper mPackageNameHelper;
    private final SharedPreferences mPreferences;

    public PreferenceManager(Log log, PackageNameHelper packageNameHelper, Context context) {
        mLog = log;
        mPackageNameHelper = packageNameHelper;
        mPreferences = context.getSharedPreferences(packageNameHelper.getPackageName() + ".cloudsdk",
                Context.MODE_PRIVATE);
    }

    /**
     * @return the version of the global SNC configuration last stored, 0 when none
     */
    public int readSNCGlobalVersion() {
        return mPreferences.getInt(SNC_GLOBAL_VERSION, 0);
    }

    public void saveSNCGlobalVersion(int version) {
        mPreferences.edit().putInt(SNC_GLOBAL_VERSION, version).commit();
    }

    /**
     * @return the version of the client (handset) configuration last stored, 0 when none
     */
    public int readSNCClientVersion() {
        return mPreferences.getInt(SNC_CLIENT_VERSION, 0);
    }

    public void saveSNCClientVersion(int version) {
        mPreferences.edit().putInt(SNC_CLIENT_VERSION, version).commit();
    }

    /**
     * Records the version code of the running application as the one the stored configuration
     * belongs to.
     */
    public void saveClientConfigAppVersion() {
        int versionCode = mPackageNameHelper.getVersionCode();
        mLog.d(LOG_TAG, "client config stored for app version ", versionCode);
        mPreferences.edit().putInt(CLIENT_CONFIG_APP_VERSION, versionCode).commit();
    }

    /**
     * @return the data version of the stored preview images, 0 when none was saved
     */
    public int readPreviewImagesVersion() {
        return mPreferences.getInt(PREVIEW_IMAGES_VERSION, 0);
    }

    public void savePreviewImagesVersion(int version) {
        mPreferences.edit().putInt(PREVIEW_IMAGES_VERSION, version).commit();
    }

    /**
     * @return true once the first vault sync has succeeded
     */
    public boolean readInitialSyncStatus() {
        return mPreferences.getBoolean(INITIAL_SYNC_STATUS, false);
    }

    public void saveInitialSyncStatus(boolean succeeded) {
        mPreferences.edit().putBoolean(INITIAL_SYNC_STATUS, succeeded).commit();
    }

    /**
     * @return the string saved under {@code key}, or null when none is
     */
    public String readString(String key) {
        return mPreferences.getString(key, null);
    }

    /**
     * Saves a string under {@code key}; null removes the key.
     */
    public void saveString(String key, String value) {
        if (value == null) {
            mPreferences.edit().remove(key).commit();
        } else {
            mPreferences.edit().putString(key, value).commit();
        }
    }

    /**
     * @return true while a user is logged in
     */
    public boolean readUserLoginStatus() {
        return mPreferences.getBoolean(USER_LOGIN_STATUS, false);
    }

    public void saveUserLoginStatus(boolean loggedIn) {
        mPreferences.edit().putBoolean(USER_LOGIN_STATUS, loggedIn).commit();
    }
}
