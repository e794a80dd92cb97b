package com.minonia.mct.sdk.net.wifi;

/**
 * Kind of pre-shared-key security an access point announces.
 */
public enum PskType {
    UNKNOWN, WPA, WPA2, WPA_WPA2
}
