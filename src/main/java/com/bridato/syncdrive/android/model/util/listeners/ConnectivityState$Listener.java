package com.bridato.syncdrive.android.model.util.listeners;

/**
 * Told when the device connects to a network (or changes its type) and when it loses it.
 */
public interface ConnectivityState$Listener extends AbstractStateReceiver$StateListener {
    /**
     * @param networkType a ConnectivityManager.TYPE_* value
     */
    void onConnected(int networkType);

    void onDisconnected();
}
