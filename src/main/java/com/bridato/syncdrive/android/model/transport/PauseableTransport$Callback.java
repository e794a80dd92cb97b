package com.bridato.syncdrive.android.model.transport;

/**
 * Told by a transfer queue how it goes: onProgressUpdate gets the queue's pause reasons
 * (Pauseable$PauseReason bits, 0 while it runs) with canStart true once none is left; the queue
 * asks shouldSwitchToMobile before it goes on over the mobile network.
 */
public interface PauseableTransport$Callback {

    void onProgressUpdate(int state, boolean canStart);

    boolean shouldSwitchToMobile();
}
