package com.minonia.p2p.containers.settings;

/**
 * Mirror of android.net.wifi.WifiConfiguration.GroupCipher: the ordinals match the bit indexes of the platform's BitSet.
 */
public enum Wifi$GroupCipher {
	WEP40, WEP104, TKIP, CCMP
}
