package com.minonia.p2p.callbacks;

import com.minonia.p2p.common.P2PException;

/**
 * Outcome of a message (status, filter, PIN ...) sent to the peer.
 */
public interface IMessageCallback {
	void onSuccess();

	void onError(P2PException e);

	void onTimeout();
}
