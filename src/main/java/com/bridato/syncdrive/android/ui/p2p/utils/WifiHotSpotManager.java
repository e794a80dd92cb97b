/*
 * Reports the device's access-point state and configuration by calling hidden WifiManager methods
 * through reflection, looked up again on every call. Any failure comes back as the FAILED state or
 * a null configuration rather than as an exception.
 */
package com.bridato.syncdrive.android.ui.p2p.utils;

import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;

import com.minonia.util.Log;

import java.lang.reflect.Method;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class WifiHotSpotManager {

    private final WifiManager wifiManager;
    private final Log log;

    @Inject
    public WifiHotSpotManager(Context context, Log log) {
        this.wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        this.log = log;
    }

    private WifiHotSpotManager$WIFI_AP_STATE getWifiApState() {
        try {
            Method method = wifiManager.getClass().getMethod("getWifiApState");
            int tmp = ((Integer) method.invoke(wifiManager)).intValue();
            // Map state values of 10 and above back onto the enum's range
            if (tmp >= 10) {
                tmp = tmp - 10;
            }
            // The state is used as an index into the enum constants in declaration order; for
            // example 13 becomes 3 and picks the fourth constant. An index out of range, including
            // a negative one, throws and is caught below, giving FAILED.
            return WifiHotSpotManager$WIFI_AP_STATE.class.getEnumConstants()[tmp];
        } catch (Exception e) {
            getClass().toString();
            return WifiHotSpotManager$WIFI_AP_STATE.WIFI_AP_STATE_FAILED;
        }
    }

    public final boolean isWifiApEnabled() {
        return getWifiApState() == WifiHotSpotManager$WIFI_AP_STATE.WIFI_AP_STATE_ENABLED;
    }

    public final WifiConfiguration getWifiApConfiguration() {
        try {
            Method method = wifiManager.getClass().getMethod("getWifiApConfiguration");
            return (WifiConfiguration) method.invoke(wifiManager);
        } catch (Exception e) {
            getClass().toString();
            return null;
        }
    }

}
