package com.minonia.p2p.containers.settings;

/**
 * Mirror of android.net.wifi.WifiConfiguration.AuthAlgorithm: the ordinals match the bit indexes of the platform's BitSet.
 */
public enum Wifi$AuthAlgorithm {
	OPEN, SHARED, LEAP
}
