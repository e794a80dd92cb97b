/*
 * Connection info listener that the Wi-Fi Direct broadcast receiver passes to
 * requestConnectionInfo once the peer link reports connected; it keeps the receiver that created
 * it and is called back with a WifiP2pInfo.
 */
package com.bridato.syncdrive.android.ui.p2p.activities;

import android.net.wifi.p2p.WifiP2pInfo;
import android.net.wifi.p2p.WifiP2pManager;

class AutomaticWifiDirect$WiFiDirectBroadcastReceiver$ConnectionInfoCallback implements WifiP2pManager.ConnectionInfoListener {
	final AutomaticWifiDirect$WiFiDirectBroadcastReceiver receiver;
	
	AutomaticWifiDirect$WiFiDirectBroadcastReceiver$ConnectionInfoCallback(AutomaticWifiDirect$WiFiDirectBroadcastReceiver receiver){
		this.receiver = receiver;
	}

   @Override
   public void onConnectionInfoAvailable(final WifiP2pInfo info) {
        new StringBuilder("connected to ").append(info.groupOwnerAddress);
    }
}
