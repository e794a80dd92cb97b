package com.minonia.cloudsdk.utils.listeners;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;

import com.minonia.util.Log;

/**
 * Tracks the active network type, with -1 meaning no connected network. Listeners are told when
 * the device connects, changes type or disconnects.
 */
public class ConnectivityState extends AbstractStateReceiver{
    
    private static final String LOG_TAG = "cloud.util.listeners.ConnectivityState";
    
    public static enum Command {
        CONNECTED, DISCONNECTED
    }
    
    public interface Listener extends StateListener {
        
        void onConnected(int networkType);
        
        void onDisconnected();
        
    }
    
    private final Context mContext;
    private final ConnectivityManager mConnectivityManager;
    
    private int mActiveNetworkType = -1;
    
    /**
     * Create an instance of this component.
     *
     */
    public ConnectivityState(Context context, Log log, ConnectivityManager cm){
        super(log);
        mContext = context;
        mConnectivityManager = cm;
    }

    @Override
    public void listen() {
        if (mConnectivityManager != null) {
            NetworkInfo networkInfo = mConnectivityManager.getActiveNetworkInfo();
            // Recording the current type here keeps the first broadcast for that same network from
            // raising a CONNECTED event.
            if (networkInfo != null && networkInfo.isConnected()) {
                // if there is a network to start with (like Wi-fi automatic
                // hotspot connect) we record its type
                mActiveNetworkType = networkInfo.getType();
            }
        }
        mContext.registerReceiver(this, new IntentFilter(
                ConnectivityManager.CONNECTIVITY_ACTION));
    }

    @Override
    public void forget() {
        // unregisterReceiver throws IllegalArgumentException if this receiver is not registered,
        // so call this only after listen.
        mContext.unregisterReceiver(this);   
    }
    
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                NetworkInfo networkInfo;
            // From Ice Cream Sandwich on, the active network is queried instead of relying on the
            // broadcast's network extra.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                networkInfo = mConnectivityManager.getActiveNetworkInfo();
            } else {
                networkInfo = intent.getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);
            }

            // with some broadcasts which have an attached networkInfo
            // it is not in the connected state, but some times there is
            // an update with a different network info for which there
            // is a connection available but the info is not in a connected
            // state
            // that is why we always query the active network info
            if (networkInfo == null || !networkInfo.isConnected()) {
                networkInfo = mConnectivityManager.getActiveNetworkInfo();
            }

            if (networkInfo != null && networkInfo.isConnected()) {
                int networkInfoType = networkInfo.getType();
                // CONNECTED is sent only when the type differs from the last one, so a repeat
                // broadcast for the same network is silent.
                if (mActiveNetworkType != networkInfoType) {
                    mActiveNetworkType = networkInfoType;
                    callListeners(Command.CONNECTED, networkInfoType);
                }
            } else {
                // Unlike CONNECTED, DISCONNECTED is sent on every broadcast without a connected
                // network, even when already disconnected.
                mActiveNetworkType = -1;
                callListeners(Command.DISCONNECTED, null);
            }
        }
    }

    @Override
    protected void callNewListenerWithInitialValue(StateListener nl) {
        // Any negative type means disconnected, matching the -1 reset.
        if(mActiveNetworkType < 0){
            ((Listener) nl).onDisconnected();
        } else {
            ((Listener) nl).onConnected(mActiveNetworkType);
        }
        
    }

    public int getActiveNetworkType(){
        return mActiveNetworkType;
    }

    @Override
    protected void callListener(StateListener nl, Object command,
            Object params) {
        switch ((Command) command) {
        case CONNECTED:
            // A CONNECTED command with null params is dropped; params must be an Integer.
            if (params != null) {
                int networkType = (Integer) params;
                ((Listener) nl).onConnected(networkType);
            }
            break;
        case DISCONNECTED:
            ((Listener) nl).onDisconnected();
            break;
        default:
            break;
        }
        
    }
}
