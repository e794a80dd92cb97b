package com.bridato.syncdrive.android.model.gui.nativeintegration;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

/**
 * Registers itself for connectivity changes when created and keeps the manager's connected flag
 * up to date; when the connection comes back it lets the manager re-check the online state, which
 * tells the listeners. The manager unregisters it in stopTelephonyListener.
 */
class OfflineModeManager$TelephonyStateListener extends BroadcastReceiver {

    final OfflineModeManager manager;

    OfflineModeManager$TelephonyStateListener(OfflineModeManager manager) {
        this.manager = manager;
        try {
            manager.context.registerReceiver(this, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        } catch (Exception e) {
            // registration failure is ignored: the manager then keeps its last known state
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        boolean connected = manager.wifiStatusProvider.isConnected();
        boolean reconnected = connected && !manager.connected;
        manager.connected = connected;
        if (reconnected) {
            manager.updateOnlineState();
        }
    }
}
