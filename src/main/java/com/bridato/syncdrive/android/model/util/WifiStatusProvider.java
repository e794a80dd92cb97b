package com.bridato.syncdrive.android.model.util;

import android.content.ContentResolver;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;

import com.fusionone.android.sync.provider.Settings$SettingsTable;
import com.minonia.util.Log;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Answers what data connection the handset has now (any, or Wi-Fi) and whether the user allows
 * transfers over Wi-Fi only (the "is.wifi.on" sync setting).
 */
@Singleton
public class WifiStatusProvider extends com.minonia.cloudsdk.utils.WifiStatusProvider {

    private final ConnectivityManager connectivityManager;

    private final ContentResolver contentResolver;

    @Inject
    public WifiStatusProvider(WifiManager wifiManager, ConnectivityManager connectivityManager,
            TelephonyManager telephonyManager, Log log, ContentResolver contentResolver) {
        super(wifiManager, connectivityManager, telephonyManager, log, contentResolver);
        this.connectivityManager = connectivityManager;
        this.contentResolver = contentResolver;
    }

    /**
     * True when some network (Wi-Fi, mobile or other) is connected.
     */
    public boolean isConnected() {
        return isAnyNetworkAvailable();
    }

    /**
     * True when the active network is a connected Wi-Fi network.
     */
    public boolean isWifiConnected() {
        NetworkInfo info = connectivityManager != null ? connectivityManager.getActiveNetworkInfo() : null;
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    /**
     * The active network for the log: its type name and state, or "none".
     */
    public String getConnectionDetails() {
        NetworkInfo info = connectivityManager != null ? connectivityManager.getActiveNetworkInfo() : null;
        return info == null ? "none" : info.getTypeName() + "/" + info.getState();
    }

    /**
     * True when the user allows transfers over Wi-Fi only.
     */
    public boolean isWifiOnly() {
        return Integer.valueOf(1).equals(Settings$SettingsTable.getIntSetting(contentResolver, "is.wifi.on"));
    }
}
