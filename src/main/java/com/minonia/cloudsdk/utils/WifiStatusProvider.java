/*
 * Reports whether the handset has a connected network by asking the connectivity manager for its
 * active network, and logs at debug level when none is connected.
 */
package com.minonia.cloudsdk.utils;

import android.content.ContentResolver;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;

import com.minonia.util.Log;

/**
 * Answers whether the handset has a usable data connection, from the connectivity service's
 * active network.
 */
public class WifiStatusProvider {

    private static final String LOG_TAG = "WifiStatusProvider";

    private final WifiManager mWifiManager;
    private final ConnectivityManager mConnectivityManager;
    private final TelephonyManager mTelephonyManager;
    private final Log mLog;
    private final ContentResolver mContentResolver;

    public WifiStatusProvider(WifiManager wifiManager, ConnectivityManager connectivityManager,
            TelephonyManager telephonyManager, Log log, ContentResolver contentResolver) {
        mWifiManager = wifiManager;
        mConnectivityManager = connectivityManager;
        mTelephonyManager = telephonyManager;
        mLog = log;
        mContentResolver = contentResolver;
    }

    /**
     * @return true when some network (Wi-Fi, mobile or other) is connected
     */
    public boolean isAnyNetworkAvailable() {
        // With no connectivity service there is no way to ask, so the answer is no network.
        if (mConnectivityManager == null) {
            return false;
        }
        NetworkInfo info = mConnectivityManager.getActiveNetworkInfo();
        // getActiveNetworkInfo returns null when there is no default network; a network that is
        // still connecting also counts as unavailable.
        boolean available = (info != null) && info.isConnected();
        if (!available) {
            // Only the negative case is logged, so a connected network adds no log line.
            mLog.d(LOG_TAG, "no connected network");
        }
        return available;
    }
}
