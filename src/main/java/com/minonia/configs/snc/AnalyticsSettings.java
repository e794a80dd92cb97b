/*
 * Carries the analytics values of the client configuration as one unchangeable object: the
 * constructor stores each argument as given, and each getter returns its field unchanged.
 */
package com.minonia.configs.snc;

/**
 * The analytics part of the client configuration: whether events are reported, to which provider
 * and server, and how often.
 */
public class AnalyticsSettings {

    private final boolean mEnabled;
    private final String mProvider;
    private final String mAppId;
    private final String mAppKey;
    private final String mUrl;
    private final int mPeriodicSendInterval;

    /**
     * No argument is checked here, so null strings or a zero or negative interval reach callers
     * exactly as passed.
     */
    public AnalyticsSettings(boolean enabled, String provider, String appId, String appKey, String url,
            int periodicSendInterval) {
        mEnabled = enabled;
        mProvider = provider;
        mAppId = appId;
        mAppKey = appKey;
        mUrl = url;
        mPeriodicSendInterval = periodicSendInterval;
    }

    /**
     * Reports only the stored flag; it does not check that the provider or URL are set.
     */
    public boolean isEnabled() {
        return mEnabled;
    }

    public String getProvider() {
        return mProvider;
    }

    public String getAppId() {
        return mAppId;
    }

    public String getAppKey() {
        return mAppKey;
    }

    public String getUrl() {
        return mUrl;
    }

    public int getPeriodicSendInterval() {
        return mPeriodicSendInterval;
    }
}
