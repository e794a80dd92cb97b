/*
 * Receives the new pause-reason bitmask and whether no reason remains.
 */
package com.minonia.cloudsdk.utils.transport;

public interface Pauseable$Callback {
    public void onPauseReasonChange(int pauseReason, boolean canStart);
}
