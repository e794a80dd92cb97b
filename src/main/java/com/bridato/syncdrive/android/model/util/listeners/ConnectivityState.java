/*
 * Tracks the type of the connected network, using -1 to mean disconnected, and reports changes to
 * listeners. register() reads the active network before it subscribes to connectivity broadcasts,
 * so listeners start from a real value. onReceive sends CONNECTED, with the type, only when the
 * type changes. It sends DISCONNECTED each time no connected network is found. notifyListener maps
 * these commands to onConnected and onDisconnected, and onListenerAdded replays the stored state
 * to each new listener.
 */
package com.bridato.syncdrive.android.model.util.listeners;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;

import com.minonia.util.Log;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * A class to monitor the connectivity state of the device
 */
@Singleton
public class ConnectivityState extends AbstractStateReceiver {

    private final Context context;

    private final ConnectivityManager connectivityManager;

    /**
     * Type of the last connected network, or -1 when disconnected. onListenerAdded treats any
     * negative value as disconnected.
     */
    private int lastNetworkType = -1;

    /**
     * Constructor
     *
     * @param context The Android context
     */
    @Inject
    public ConnectivityState(Context context, Log log, ConnectivityManager connectivityManager) {
        super(log);
        this.context = context;
        this.connectivityManager = connectivityManager;
    }

    /**
     * To be called whan connectivity monitoring is enabled
     */
    public final void register() {
        // Seeds the state before listening. If nothing is connected, or the manager is null, the
        // previous value is kept.
        if(connectivityManager != null) {
            NetworkInfo activeWifi = connectivityManager.getActiveNetworkInfo();
            if (activeWifi != null && activeWifi.isConnected()) {
                lastNetworkType = activeWifi.getType();
            }
        }
        IntentFilter connectivityChangedFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        context.registerReceiver(this, connectivityChangedFilter);
    }

    /**
     * To be called when connectivity monitoring is disabled
     */
    public final void unregister() {
        // Must follow register(), because Android throws IllegalArgumentException when it is asked
        // to unregister a receiver that is not registered.
        context.unregisterReceiver(this);
    }

    /**
     * Reception of the connectivity intent broadcast messages
     */
    @Override
    public void onReceive(Context c, Intent intent) {
        String action = intent.getAction();
        if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
            NetworkInfo activeWifi = null;
            // From API 14 the active network is read from the manager. Older versions take the
            // network carried in the broadcast.
            if (Build.VERSION.SDK_INT >= 14) {
                activeWifi = connectivityManager.getActiveNetworkInfo();
            } else {
                activeWifi =
                        (NetworkInfo) intent.getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);
            }
            // Falls back to the manager when the chosen info is missing or not connected, for
            // example a broadcast about one network dropping while another is still up.
            if (activeWifi == null || !activeWifi.isConnected()) {
                activeWifi =
                        connectivityManager.getActiveNetworkInfo();
            }
            if (activeWifi != null && activeWifi.isConnected()) {
                int type = activeWifi.getType();
                // Only a change of type is reported. Wi-Fi to Wi-Fi stays silent, while Wi-Fi to
                // mobile sends CONNECTED with the mobile type.
                if (lastNetworkType != type) {
                    lastNetworkType = type;
                    notifyListeners(ConnectivityState$Command.CONNECTED, type);
                }
            } else {
                // Sent on every broadcast that finds no connected network, even when the state was
                // already disconnected.
                lastNetworkType = -1;
                notifyListeners(ConnectivityState$Command.DISCONNECTED, null);
            }
        }
    }

    /**
     * Handles the registration of new listeners.
     *
     * @param listener The listener
     */
    @Override
    protected final void onListenerAdded(AbstractStateReceiver$StateListener listener) {
        if (lastNetworkType < 0) {
            ((ConnectivityState$Listener) listener).onDisconnected();
        } else {
            ((ConnectivityState$Listener) listener).onConnected(lastNetworkType);
        }
    }

    public final int getLastNetworkType() {
        return lastNetworkType;
    }

    @Override
    protected final void notifyListener(AbstractStateReceiver$StateListener listener_, Object command, Object value) {
        ConnectivityState$Listener listener = (ConnectivityState$Listener) listener_;
        switch ((ConnectivityState$Command) command) {
            case CONNECTED:
                // A CONNECTED command without a type is dropped.
                if (value != null) {
                    int type = ((Integer) value).intValue();
                    listener.onConnected(type);
                }
                break;
            case DISCONNECTED:
                listener.onDisconnected();
                break;
            default:
                // Nothing to do
                break;
        }
    }
}
