/*
 * Handles the four Wi-Fi Direct broadcasts that AutomaticWifiDirect registers and writes the
 * outcome straight into that object's package-visible fields. A state change sets p2pEnabled and
 * status, and clears the device and group when disabled. A peer change requests the peer list. A
 * connection change requests connection info when connected. A device change records thisDevice
 * and requests group info with AutomaticWifiDirect as the callback, which then stores the group.
 */
package com.bridato.syncdrive.android.ui.p2p.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.NetworkInfo;
import android.net.wifi.p2p.WifiP2pDevice;
import android.net.wifi.p2p.WifiP2pManager;

public class AutomaticWifiDirect$WiFiDirectBroadcastReceiver extends BroadcastReceiver {
	final AutomaticWifiDirect direct;
    private WifiP2pManager p2pManager;
    private WifiP2pManager.Channel channel;
    /**
     * The state branch notifies this copy, while the peer and device branches read
     * direct.statusListener; startWifiDirect passes the same object for both.
     */
    private AutomaticWifiDirect$WifiDirectStatus statusListener;

    public AutomaticWifiDirect$WiFiDirectBroadcastReceiver(final AutomaticWifiDirect direct,final WifiP2pManager p2pManager, final WifiP2pManager.Channel channel,
            final AutomaticWifiDirect$WifiDirectStatus statusListener) {
        super();
        this.direct = direct;
        this.p2pManager = p2pManager;
        this.channel = channel;
        this.statusListener = statusListener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (WifiP2pManager.WIFI_P2P_STATE_CHANGED_ACTION.equals(action)) {
            // A missing extra gives -1, which is not WIFI_P2P_STATE_ENABLED, so it is handled as
            // disabled.
            int state = intent.getIntExtra(WifiP2pManager.EXTRA_WIFI_STATE, -1);
            if (state == WifiP2pManager.WIFI_P2P_STATE_ENABLED) {
                direct.p2pEnabled = true;
            } else {
                // Clearing the device makes startGroupCreationIfNeeded return false until a new
                // device broadcast arrives.
                direct.p2pEnabled = false;
                direct.thisDevice = null;
                direct.group = null;
            }
            // DISABLE makes isUnsupportedOrDisabled return true; ENABLE makes it return false.
            direct.status = direct.p2pEnabled
                    ? AutomaticWifiDirect$WifiDirectStatusCodes.ENABLE
                    : AutomaticWifiDirect$WifiDirectStatusCodes.DISABLE;
            if(statusListener != null) {
                statusListener.onEnabledChanged(direct.p2pEnabled);
            }
        } else if (WifiP2pManager.WIFI_P2P_PEERS_CHANGED_ACTION.equals(action)) {
            if (direct.statusListener != null) {
                if (p2pManager != null) {
                    // The status listener also serves as the PeerListListener, because its
                    // interface extends it, so the peer list comes back through onPeersAvailable
                    // on it.
                    p2pManager.requestPeers(channel,direct.statusListener);
                }
            }
        } else if (WifiP2pManager.WIFI_P2P_CONNECTION_CHANGED_ACTION.equals(action)) {
            if (p2pManager != null) {
                NetworkInfo networkInfo = (NetworkInfo) intent
                        .getParcelableExtra(WifiP2pManager.EXTRA_NETWORK_INFO);

                // Only a connected link leads to a connection info request; disconnect broadcasts
                // do nothing here.
                if (networkInfo.isConnected()) {
					/*
					 * Now we need to request the ip address of
					 * the group owner
					 */
                    p2pManager.requestConnectionInfo(channel,
                            new AutomaticWifiDirect$WiFiDirectBroadcastReceiver$ConnectionInfoCallback(this));
                }
            }
        } else if (WifiP2pManager.WIFI_P2P_THIS_DEVICE_CHANGED_ACTION.equals(action)) {
            // A non-null thisDevice is one of the two conditions startGroupCreationIfNeeded needs;
            // the other is a null group.
            direct.thisDevice =
                    (WifiP2pDevice) intent.getParcelableExtra(WifiP2pManager.EXTRA_WIFI_P2P_DEVICE);
            new StringBuilder("this device is ").append(direct.thisDevice.deviceName);
            if (direct.statusListener != null) {
                direct.statusListener.onDeviceChanged(direct.thisDevice);
            }
            if (p2pManager != null) {
                new StringBuilder("requestGroupInfo ").append(channel);
                // AutomaticWifiDirect is the GroupInfoListener, so its onGroupInfoAvailable stores
                // the reply and forwards it to the status listener.
                p2pManager.requestGroupInfo(channel, direct);
            }
        }
    }
}
