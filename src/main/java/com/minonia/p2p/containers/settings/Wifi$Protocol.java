package com.minonia.p2p.containers.settings;

/**
 * Mirror of android.net.wifi.WifiConfiguration.Protocol: the ordinals match the bit indexes of the platform's BitSet.
 */
public enum Wifi$Protocol {
	WPA, RSN
}
