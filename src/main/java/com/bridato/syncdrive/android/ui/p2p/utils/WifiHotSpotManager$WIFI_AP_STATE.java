package com.bridato.syncdrive.android.ui.p2p.utils;

/**
 * Access point states reported by the hidden WifiManager.getWifiApState, in the order of their
 * values (0..4, or 10..14 on newer releases).
 */
public enum WifiHotSpotManager$WIFI_AP_STATE {
    WIFI_AP_STATE_DISABLING, WIFI_AP_STATE_DISABLED, WIFI_AP_STATE_ENABLING, WIFI_AP_STATE_ENABLED, WIFI_AP_STATE_FAILED
}
