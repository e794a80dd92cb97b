package com.minonia.p2p.callbacks;

import com.minonia.p2p.common.P2PException;

/**
 * Outcome of a client request that carries no data back.
 */
public interface IClientRequestCallback {
	void onSuccess();

	void onError(P2PException e);

	void onTimeout();
}
