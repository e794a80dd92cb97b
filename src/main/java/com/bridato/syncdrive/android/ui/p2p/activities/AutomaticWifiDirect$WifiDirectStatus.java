/*
 * Callbacks that AutomaticWifiDirect, its receiver and the hotspot task make into the host
 * activity. They report enablement, device and group changes, and when the hotspot is ready to
 * bind. Extending PeerListListener lets the same object take peer lists.
 */
package com.bridato.syncdrive.android.ui.p2p.activities;

import android.net.wifi.p2p.WifiP2pDevice;
import android.net.wifi.p2p.WifiP2pGroup;
import android.net.wifi.p2p.WifiP2pManager;

public interface AutomaticWifiDirect$WifiDirectStatus extends WifiP2pManager.PeerListListener {

    public abstract void onEnabledChanged(boolean enabled);

    public abstract void onDeviceChanged(WifiP2pDevice thisDevice);

    public abstract void onGroupAvailable(WifiP2pGroup group);

    public abstract void bindToTransferService();

}
