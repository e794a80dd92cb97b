package com.minonia.p2p.containers.settings;

/**
 * Mirror of android.net.wifi.WifiConfiguration.KeyMgmt: the ordinals match the bit indexes of the platform's BitSet.
 */
public enum Wifi$KeyMgmt {
	NONE, WPA_PSK, WPA_EAP, IEEE8021X
}
