/*
 * Service kept alive while the waiting_for_wifi preference is true, listening for connectivity
 * changes until wifi is up. On a wifi connection it clears the preference, restarts the sync
 * through SyncUtils.checkUpdatesThenSync with the stored flags and stops itself. A connection
 * without wifi leaves it waiting.
 */
package com.bridato.syncdrive.android.model.util.sync;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.bridato.syncdrive.android.model.Constants;
import com.bridato.syncdrive.android.model.application.InjectedService;
import com.bridato.syncdrive.android.model.util.WifiStatusProvider;
import com.bridato.syncdrive.android.model.util.listeners.ConnectivityState;
import com.bridato.syncdrive.android.model.util.listeners.ConnectivityState$Listener;
import com.minonia.storage.preferences.PreferencesEndPoint;
import com.minonia.util.Log;

import javax.inject.Inject;

public class WaitForWifiService extends InjectedService implements Constants, ConnectivityState$Listener {

    @Inject
    Log mLog;

    @Inject
    PreferencesEndPoint mPreferencesEndPoint;

    @Inject
    ConnectivityState mConnectivityState;

    @Inject
    SyncUtils mSyncUtils;

    @Inject
    WifiStatusProvider mWifiStatusProvider;

    /**
     * Keeps onStartCommand from registering the listener twice when it runs more than once, and
     * tells onDestroy whether to unregister.
     */
    private volatile boolean listening = false;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (isWaitingForWifi()) {
            if (!listening) {
                listening = true;
                mConnectivityState.addListener(this);
            }
        } else {
            stopSelf();
            return Service.START_NOT_STICKY;
        }
        // Sticky, so a restarted service runs the waiting check in onStartCommand again.
        return Service.START_STICKY;
    }

    private boolean isWaitingForWifi() {
        return mPreferencesEndPoint.getBoolean("waiting_for_wifi");
    }

    @Override
    public void onDestroy() {
        if (listening) {
            listening = false;
            mConnectivityState.removeListener(this);
        }
        super.onDestroy();
    }

    @Override
    public final void onDisconnected() {
        // ignore
    }

    @Override
    public final synchronized void onConnected(int networkType) {
        if (isWaitingForWifi()) {
            if (mWifiStatusProvider.isWifiConnected()) {
                mPreferencesEndPoint.putBoolean("waiting_for_wifi", false);
                // The preference is cleared before the call, and a missing flags value falls back
                // to 0.
                mSyncUtils.checkUpdatesThenSync(getApplicationContext(), mPreferencesEndPoint.getInt("waiting_for_wifi_flags", 0));
            } else {
                return;
            }
        }
        // Also reached when the service is no longer waiting, so a connect event after the wait
        // ended just shuts the service down.
        stopSelf();
    }

    @Override
    public boolean isListening() {
        return listening;
    }
}
