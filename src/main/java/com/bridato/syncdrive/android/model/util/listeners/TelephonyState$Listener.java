package com.bridato.syncdrive.android.model.util.listeners;

/**
 * Told when a call starts or ends and when roaming starts or stops.
 */
public interface TelephonyState$Listener extends AbstractStateReceiver$StateListener {
    void onCallActive();

    void onCallIdle();

    void onRoaming();

    void onNotRoaming();
}
