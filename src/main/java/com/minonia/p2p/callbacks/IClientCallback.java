package com.minonia.p2p.callbacks;

import com.minonia.p2p.containers.Status$Statuses;

/**
 * Told by the client each time the peer has accepted a new transfer status from it.
 */
public interface IClientCallback {
	void onStatus(Status$Statuses status);
}
