package com.minonia.p2p.callbacks;

import com.minonia.p2p.common.P2PException;

import java.io.InputStream;

/**
 * Outcome of a request for an item's content (or of a standard category). onSuccess gets the open stream, which is valid only during the
 * call; a 401 from the peer gives onAuthFailure, any other failure onFailure.
 */
public interface IGetItemCallback {
	void onSuccess(InputStream is);

	void onFailure(P2PException exception);

	void onAuthFailure();
}
