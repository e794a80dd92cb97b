package com.minonia.cloudsdk.api;

/**
 * Networks over which the SDK may transfer data (IPDPreferences.getNetworkUsage).
 */
public enum EPDPreferencesNetwork {
    NETWORK_WIFI_ONLY,
}
