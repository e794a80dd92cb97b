package com.bridato.syncdrive.android.model.transport;

import android.net.ConnectivityManager;

import com.bridato.syncdrive.android.model.util.listeners.BatteryState$Listener;
import com.bridato.syncdrive.android.model.util.listeners.ConnectivityState$Listener;
import com.bridato.syncdrive.android.model.util.listeners.TelephonyState$Listener;
import com.minonia.cloudsdk.utils.transport.Pauseable$PauseReason;

/**
 * Base of the app's transfer queues, as the CloudSDK's PauseableTransport is of its own: told of
 * the battery, telephony and connectivity states (SyncDrive adds the queues to them), it holds the
 * queue with the pause reason of each state while it lasts (BATTERY, CALL, ROAMING,
 * DISCONNECTED). Wi-Fi never counts as roaming. The states call it on the main thread.
 */
public abstract class PauseableTransport implements BatteryState$Listener, TelephonyState$Listener,
        ConnectivityState$Listener {

    private boolean roaming = false;
    private boolean wifi = false;

    public abstract void setTransferFlag(int flag);

    public abstract void clearTransferFlag(int flag);

    @Override
    public boolean isListening() {
        return true;
    }

    @Override
    public void onBatteryLow() {
        setTransferFlag(Pauseable$PauseReason.BATTERY);
    }

    @Override
    public void onBatteryOk() {
        clearTransferFlag(Pauseable$PauseReason.BATTERY);
    }

    @Override
    public void onCallActive() {
        setTransferFlag(Pauseable$PauseReason.CALL);
    }

    @Override
    public void onCallIdle() {
        clearTransferFlag(Pauseable$PauseReason.CALL);
    }

    @Override
    public void onRoaming() {
        roaming = true;
        onRoamingChanged();
    }

    @Override
    public void onNotRoaming() {
        roaming = false;
        onRoamingChanged();
    }

    @Override
    public void onConnected(int networkType) {
        wifi = networkType == ConnectivityManager.TYPE_WIFI;
        onRoamingChanged();
        clearTransferFlag(Pauseable$PauseReason.DISCONNECTED);
    }

    @Override
    public void onDisconnected() {
        setTransferFlag(Pauseable$PauseReason.DISCONNECTED);
    }

    private void onRoamingChanged() {
        if (roaming && !wifi) {
            setTransferFlag(Pauseable$PauseReason.ROAMING);
        } else {
            clearTransferFlag(Pauseable$PauseReason.ROAMING);
        }
    }
}
