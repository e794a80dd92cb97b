package com.minonia.p2p.callbacks;

import com.minonia.p2p.common.P2PException;

/**
 * Outcome of a client request that saves what it receives (the /ping download test).
 */
public interface IRequestCallback {
	void onSuccess();

	void onError(P2PException e);
}
