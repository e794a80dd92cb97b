package com.minonia.cloudsdk.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Looper;

import com.minonia.util.Log;

import java.io.IOException;

/**
 * Tracks network connectivity state.
 * When no network is available, a receiver is registered to pick up
 * connectivity changes. Offline mode itself is currently never reported.
 */
public class OfflineModeManager {

    private static final String LOG_TAG = "OfflineModeManager";

    private final Handler mHandler;
    private final boolean mIsQuietMode;
    final Context mContext;
    final WifiStatusProvider mWifiStatusProvider;
    final Log mLog;

    /**
     * Written from update calls and from the receiver under different locks, so volatile keeps
     * unsynchronized reads current.
     */
    volatile boolean mIsNetworkConnected = true;

    private TelephonyStateListener mReceiver;

    private SharedPreferences mPreferences;

    // indicates whether user log in or not
    private boolean mUserLogin;

    private volatile boolean mSharedPreferenceRegistered = false;
    private volatile boolean mPrevIsAppInOnlineMode = false;

    /**
     * Creates new manager to depict network status and offline mode status.
     * @param context the context is needed to register receivers
     * @param wifiManager the {@link WifiStatusProvider} is needed to get wifi status
     * @param log is the log object of the upper level
     * @param preferences is the preference object
     * @param isQuietMode whether the manager runs in quiet mode
     */
    public OfflineModeManager(final Context context, final WifiStatusProvider wifiManager, final Log log, 
    		final PreferenceManager preferences, final boolean isQuietMode) {
        mContext = context;
        mWifiStatusProvider = wifiManager;
        mLog = log;
        // Login status is read once here and not refreshed afterwards.
        mUserLogin = preferences.readUserLoginStatus();
        
        mIsQuietMode = isQuietMode;
        mHandler = new Handler(Looper.getMainLooper());

        // at startup, analyze if any network is available
        mIsNetworkConnected = mWifiStatusProvider.isAnyNetworkAvailable();
        
    }

    /**
     * Updates mIsNetworkConnected status. If the caller reports a connection,
     * it is taken as connected.
     * Otherwise the actual network state is checked via WifiStatusProvider, and if
     * no network is available a BroadcastReceiver is registered to wait for
     * connectivity change events.
     * @param isConnected network status
     * @return true if there is any available network, otherwise false
     */
    public boolean updateNetworkState(final boolean isConnected) {
        synchronized (this) {
        	// A reported connection is accepted without checking, and any registered receiver is
        	// left in place.
        	if (isConnected) {
        		mIsNetworkConnected = isConnected;
        	} else {
        		mIsNetworkConnected = mWifiStatusProvider.isAnyNetworkAvailable();
            	if (!mIsNetworkConnected) {
            		// The null check keeps repeated offline reports from registering more than one
            		// receiver.
            		if (mReceiver == null) {
            			// register receiver receiving network restoration events further
            			registerReceiver();
            		}
            	}
        	}
        	
            return mIsNetworkConnected;
        }
    }

    /**
     * Registers ConnectivityBroadcastReceiver receiver.
     */
    private void registerReceiver() {
        synchronized (this) {
            // The receiver registers itself in its constructor. If registration fails, the error
            // is swallowed but mReceiver is still set, so it is not retried.
            mReceiver = new TelephonyStateListener();
        }
    }

    /**
     * unRegisters ConnectivityBroadcastReceiver receiver.
     */
    private void unregisterReceiver() {
        synchronized (this) {
            if (mReceiver != null) {
                mReceiver.unregister();
                mReceiver = null;
            }
        }
    }
    
    /**
     * Called when container is destroyed
     */
    public void onDestroy() {
        // should unregister receiver on the onDestroy event.
        unregisterReceiver();
    }

    /**
     * Receives a network error; currently ignored.
     * @param error is the I/O exception from the WS
     */
    public void setNetworkError(final IOException error) {
    	
    }

    /**
     * Returns state of offline mode.
     * @return always false
     */
    public boolean isAppInOfflineMode() {
    	// Offline mode is never reported, whatever the network state.
    	return false;
    }

    /**
     * This Broadcast receiver waits for connectivity change events and updates the
     * actual network connection state.
     */
    class TelephonyStateListener extends BroadcastReceiver {
        /**
         * Creates new listener.
         */
        public TelephonyStateListener() {
            // Registration failures are ignored, so the receiver may never get events.
            final IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
            try {
                mContext.registerReceiver(this, filter);
            } catch (final Exception e) {
            	// registration failure is ignored
            }
        }

        /**
         * Unregisters listener.
         */
        public void unregister() {
            try {
                // Tolerates a receiver that was never registered or is already unregistered.
                mContext.unregisterReceiver(this);
            } catch (final Exception e) {
            	// receiver may not be registered
            }
        }

        /**
         * Receives network events.
         */
        @Override
        public void onReceive(final Context context, final Intent intent) {
            // This locks the receiver, not the manager, so it does not exclude updateNetworkState.
            // The receiver stays registered after the network returns, until onDestroy.
            synchronized (this) {
            	mIsNetworkConnected = mWifiStatusProvider.isAnyNetworkAvailable();
            }
        }
    }
}
