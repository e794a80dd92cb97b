/*
 * Holds the SDK's user preferences in memory and writes each one through to a PreferencesEndPoint
 * as soon as it is set. The constructor loads every value with a fixed default. The user agent
 * defaults to a string built from the app version, locale, OS and device data. setUserAgent also
 * passes the new value to the Client.
 */
package com.minonia.cloudsdk.impl.api;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import com.minonia.android.cloudsdk.R;
import com.minonia.cloudsdk.api.EPDPreferencesBattery;
import com.minonia.cloudsdk.api.EPDPreferencesNetwork;
import com.minonia.cloudsdk.api.IPDPreferences;
import com.minonia.cloudsdk.impl.configuration.Client;
import com.minonia.cloudsdk.utils.PreferencesEndPoint;

import java.util.Locale;

/**
 * PDPreferences implementation.  This class is used to save and restore user preferences. All modifications done in this
 * object are automatically saved.
 *
 */
public class PDPreferencesImpl implements IPDPreferences {
    /**
     * Each key names a stored preference. Renaming one makes the value stored under the old name
     * unreachable, and the default is used instead.
     */
    private static final String BATTERY_USAGE = "BATTERY_USAGE"; //$NON-NLS-1$
    private static final String NETWORK_USAGE = "NETWORK_USAGE"; //$NON-NLS-1$
    private static final String SYNC_USAGE = "SYNC_USAGE"; //$NON-NLS-1$
    private static final String OSG_OPTIMISATION = "OSG_OPTIMISATION"; //$NON-NLS-1$
    private static final String REPOFOLDER_AUTO_CREATION = "REPOFOLDER_AUTO_CREATION"; //$NON-NLS-1$
    private static final String USER_AGENT = "USER_AGENT"; //$NON-NLS-1$
    private static final String DEBUG_LOG = "DEBUG_LOG";  //$NON-NLS-1$
    private static final String PERF_LOG = "PERF_LOG";  //$NON-NLS-1$

    /**
     * restore preference object
     */
    protected PreferencesEndPoint mPreferencesEndPointImpl;

    private EPDPreferencesBattery mBatteryUsage;
    private EPDPreferencesNetwork mNetworkUsage;
    private boolean mSyncUsage;
    private boolean mOSGOptimisation;
    private boolean mRepoFolderAutoCreation;
    private String mUserAgent;
    private boolean mDebugLog;
    private boolean mPerfLog;

    private final Context mContext;
    private final Client mClient;

    /**
     * Defaults when nothing is stored: battery BATTERY_USAGE_CHARGING_ONLY and network
     * NETWORK_WIFI_ONLY. Sync, OSG optimisation, repo folder auto creation and debug log are on,
     * and perf log is off. Without an endpoint, every field keeps its Java default of null or
     * false.
     */
    public PDPreferencesImpl(final Context context, final PreferencesEndPoint restorePreferences,
                             final Client client) {
        mContext = context;
        mClient = client;
        mPreferencesEndPointImpl = restorePreferences;

        if (mPreferencesEndPointImpl != null) {
            // Stored as the enum constant's name. valueOf throws IllegalArgumentException when a
            // stored string matches no constant.
            mBatteryUsage = EPDPreferencesBattery.valueOf(mPreferencesEndPointImpl.getStringPreference(BATTERY_USAGE,
                    EPDPreferencesBattery.BATTERY_USAGE_CHARGING_ONLY.toString()));
            mNetworkUsage = EPDPreferencesNetwork.valueOf(mPreferencesEndPointImpl.getStringPreference(NETWORK_USAGE,
                    EPDPreferencesNetwork.NETWORK_WIFI_ONLY.toString()));
            mSyncUsage = mPreferencesEndPointImpl.getBooleanPreference(SYNC_USAGE, true);
            mOSGOptimisation = mPreferencesEndPointImpl.getBooleanPreference(OSG_OPTIMISATION, true);
            mRepoFolderAutoCreation = mPreferencesEndPointImpl.getBooleanPreference(REPOFOLDER_AUTO_CREATION, true);
            mDebugLog = mPreferencesEndPointImpl.getBooleanPreference(DEBUG_LOG, true);
            mPerfLog = mPreferencesEndPointImpl.getBooleanPreference(PERF_LOG, false);
            // generateUserAgent runs on every construction, even when a stored user agent exists,
            // because Java evaluates the default argument before the call.
            mUserAgent = mPreferencesEndPointImpl.getStringPreference(USER_AGENT, generateUserAgent());
        }
    }

    @Override
    public void setBatteryUsage(EPDPreferencesBattery batteryUsage) {
        mBatteryUsage = batteryUsage;
        // Written at once, so no separate save call is needed after a setter.
        mPreferencesEndPointImpl.saveStringPreference(BATTERY_USAGE, mBatteryUsage.toString());
    }

    @Override
    public EPDPreferencesBattery getBatteryUsage() {
        return mBatteryUsage;
    }

    @Override
    public void setNetworkUsage(final EPDPreferencesNetwork networkUsage) {
        mNetworkUsage = networkUsage;
        mPreferencesEndPointImpl.saveStringPreference(NETWORK_USAGE, mNetworkUsage.toString());
    }

    @Override
    public EPDPreferencesNetwork getNetworkUsage() {
        return mNetworkUsage;
    }

    @Override
    public void setSyncUsage(final boolean syncUsage) {
        mSyncUsage = syncUsage;
        mPreferencesEndPointImpl.saveBooleanPreference(SYNC_USAGE, mSyncUsage);
    }

    @Override
    public boolean getSyncUsage() {
        return mSyncUsage;
    }

    /**
     * Rewrites only the network, battery and sync values. The other preferences are saved only by
     * their own setters.
     */
    public void save(){
        mPreferencesEndPointImpl.saveStringPreference(NETWORK_USAGE, mNetworkUsage.toString());
        mPreferencesEndPointImpl.saveStringPreference(BATTERY_USAGE, mBatteryUsage.toString());
        mPreferencesEndPointImpl.saveBooleanPreference(SYNC_USAGE, mSyncUsage);
    }

    @Override
    public void setOSGOptimisation(boolean on) {
        mOSGOptimisation = on;
        mPreferencesEndPointImpl.saveBooleanPreference(OSG_OPTIMISATION, mOSGOptimisation);
    }

    @Override
    public boolean getOSGOptimisation() {
        return mOSGOptimisation;
    }

    @Override
    public void setRepoFolderAuto(boolean on) {
        mRepoFolderAutoCreation = on;
        mPreferencesEndPointImpl.saveBooleanPreference(REPOFOLDER_AUTO_CREATION, mRepoFolderAutoCreation);
    }

    @Override
    public boolean getRepoFolderAuto() {
        return mRepoFolderAutoCreation;
    }

    @Override
    public void setDebugLog(boolean debugLog) {
        mDebugLog = debugLog;
        mPreferencesEndPointImpl.saveBooleanPreference(DEBUG_LOG, mDebugLog);
    }

    public boolean getDebugLog() {
        return mDebugLog;
    }

    @Override
    public void setPerfLog(final boolean perfLog) {
        mPerfLog = perfLog;
        mPreferencesEndPointImpl.saveBooleanPreference(PERF_LOG, mPerfLog);
    }

    public boolean getPerfLog() {
        return mPerfLog;
    }

    @Override
    public String getUserAgent() {
        return mUserAgent;
    }

    @Override
    public void setUserAgent(final String userAgent) {
        mUserAgent = userAgent;
        mPreferencesEndPointImpl.saveStringPreference(USER_AGENT, mUserAgent.toString());
        // When there is no Client, only the stored value changes and nothing is passed on.
        if (mClient != null)
        mClient.setUserAgent(mUserAgent);
    }

    private String generateUserAgent() {
        // Stays null when the package lookup fails, and that null is passed on to the format
        // string.
        String app_version  = null;
        try {
            app_version  =mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            app_version = null;
        }

        // The locale in its toString form, for example en_US.
        String local = Locale.getDefault().toString();

        StringBuilder androidBuilder = new StringBuilder("Android");
        // The OS release is appended after "Android" only when the boolean resource R.bool.f is
        // true, giving for example "Android 13" instead of "Android".
        if(mContext.getResources().getBoolean(R.bool.f)) {
            androidBuilder.append(" ").append(Build.VERSION.RELEASE);
        }

        String device_model = Build.MODEL;
        // Falls back from MODEL to DEVICE, then to PRODUCT, each time the value is empty. A null
        // MODEL stays null. Example: MODEL "" and DEVICE "dev1" give dev1.
        if (device_model != null) {
            if (device_model.length() == 0)
                device_model = Build.DEVICE;
            if ((device_model != null) && (device_model.length() == 0))
                device_model = Build.PRODUCT;
        }

        StringBuilder deviceModelBuilder = new StringBuilder();
        // Joined as manufacturer/model, so a manufacturer "maker" and a model "m1" give maker/m1.
        deviceModelBuilder.append(Build.MANUFACTURER).append("/").append(device_model);

        // The four values fill the format resource R.string.a in this order: app version, locale,
        // OS text, device text.
        return mContext.getString(R.string.a, app_version, local, androidBuilder, deviceModelBuilder);

    }

}
