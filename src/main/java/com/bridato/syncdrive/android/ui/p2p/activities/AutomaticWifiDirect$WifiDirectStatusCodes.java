package com.bridato.syncdrive.android.ui.p2p.activities;

/**
 * State of AutomaticWifiDirect: still connecting, Wi-Fi Direct enabled or disabled by the system,
 * or not supported on this device.
 */
enum AutomaticWifiDirect$WifiDirectStatusCodes {
    CONNECTING, ENABLE, DISABLE, NOT_SUPPORT
}
