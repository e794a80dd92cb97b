package com.minonia.android.transport;

/**
 * Receives the network availability seen by the HTTP clients: available after any response,
 * unavailable after an I/O failure.
 */
public interface NetworkStatusProvider {

    void setNetworkAvailable(boolean available);
}
