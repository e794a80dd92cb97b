package com.minonia.cloudsdk.utils.transport;

/**
 * Callback of a PauseableTransport: told when its pause reasons change, and asked whether a grey
 * network may be used.
 */
public interface PauseableTransport$Callback extends Pauseable$Callback, AllowedNetworks$Callback {
}
