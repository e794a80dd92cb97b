package com.bridato.syncdrive.android.model.util.listeners;

/**
 * What ConnectivityState tells its listeners: CONNECTED with the network type, DISCONNECTED.
 */
public enum ConnectivityState$Command {
    CONNECTED, DISCONNECTED
}
