/*
 * Wraps the hidden access-point methods of WifiManager, which are found by reflection once when
 * the class loads and kept in static fields shared by every instance. Instances come only from
 * create, which makes one only when all four lookups succeeded, so no wrapper ever calls invoke on
 * a null Method. Each wrapper invokes its method on the WifiManager passed to create and turns any
 * failure into false or null instead of throwing.
 */
package com.bridato.syncdrive.android.ui.p2p.utils;

import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;

import java.lang.reflect.Method;

public class WifiApControl {

    private static Method wifiApStateMethod;
    private static Method isWifiApEnabledMethod;
    private static Method setWifiApEnabledMethod;
    private static Method getWifiApConfigurationMethod;

    private WifiManager wifiManager;


    static { // load methods by reflection
        Class<WifiManager> wmc = android.net.wifi.WifiManager.class;

        // If several declared methods share one of these names, the one seen last in the loop is
        // kept; a name that is never seen leaves its field null.
        for (Method method : wmc.getDeclaredMethods()) {
            String mName = method.getName();
            if (mName.equals("getWifiApState")) {
                wifiApStateMethod = method;
            } else if (mName.equals("isWifiApEnabled")) {
                isWifiApEnabledMethod = method;
            } else if (mName.equals("setWifiApEnabled")) {
                setWifiApEnabledMethod = method;
            } else if (mName.equals("getWifiApConfiguration")) {
                getWifiApConfigurationMethod = method;
            }
        }
    }

    private WifiApControl(WifiManager manager) {
        this.wifiManager =  manager;
    }

    /**
     * Return a new {@link WifiApControl} instance.
     *
     * @param manager WifiManager
     * @return {@link WifiApControl}, or null if any of the access point methods was not found in
     *         {@link android.net.wifi.WifiManager} by reflection
     */
    public static WifiApControl create(WifiManager manager) {
        // Example: on a WifiManager without setWifiApEnabled this is false and create returns
        // null, so callers must check the result for null.
        boolean noErrors = wifiApStateMethod != null
                                && isWifiApEnabledMethod != null
                                && setWifiApEnabledMethod != null
                                && getWifiApConfigurationMethod != null;

        return (noErrors) ? new WifiApControl(manager) : null;
    }

    public final boolean isWifiApEnabled() {
        boolean result;
        try {
            // A null return would fail when unboxed to boolean; that exception is caught as well
            // and gives false.
            result = (Boolean) isWifiApEnabledMethod.invoke(wifiManager);
        } catch (Exception e) {
            result = false;
        }
        return result;
    }

    public final WifiConfiguration getWifiApConfiguration() {
        WifiConfiguration result;
        try {
            result = (WifiConfiguration) getWifiApConfigurationMethod.invoke(wifiManager);
        } catch (Exception e) {
            result = null;
        }
        return result;
    }

    public final boolean setWifiApEnabled(WifiConfiguration config, boolean enabled) {
        boolean result;
        try {
            result = (Boolean) setWifiApEnabledMethod.invoke(wifiManager, config, enabled);
        } catch (Exception e) {
            result = false;
        }
        return result;
    }
}
