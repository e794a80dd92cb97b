/*
 * Saves a Wi-Fi network with a fixed SSID and pre-shared key, then finds it among the configured
 * networks by SSID and moves the device's connection to it.
 */
package com.bridato.syncdrive.android.ui.p2p.nsd;

import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;

import java.util.List;

public class EnableHotSpot {
	public static void enable(Context context) {
		WifiConfiguration wifiConf = new WifiConfiguration();
		wifiConf.SSID = "\"MCT_Hotspot\"";
		wifiConf.preSharedKey = "\"12345678\"";
		wifiConf.allowedKeyManagement.set(1);
		wifiConf.allowedAuthAlgorithms.set(0);
		
		WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		
		wifiManager.addNetwork(wifiConf);
		List<WifiConfiguration> list = wifiManager.getConfiguredNetworks();
		// getConfiguredNetworks can return null, for example while Wi-Fi is off; then nothing
		// connects.
		if (list == null) {
			return;
		}
		for (WifiConfiguration i : list) {
			// Matches by substring, since stored SSIDs keep their quotes. If connecting throws,
			// the error is printed and the loop tries the next match.
			if (i.SSID != null && i.SSID.contains("MCT_Hotspot")) {
				try {
					wifiManager.disconnect();
					// Passing true disables the other networks, so the device attaches to this
					// one.
					wifiManager.enableNetwork(i.networkId, true);					
					System.out.print("i.networkId " + i.networkId+"\n");
					wifiManager.reconnect();        
					break;
				}
				catch(Exception ex){
					ex.printStackTrace();
				}
			}
		}
	}
}
