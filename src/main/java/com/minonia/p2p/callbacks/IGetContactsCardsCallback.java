package com.minonia.p2p.callbacks;

import com.minonia.p2p.common.P2PException;

import java.io.InputStream;

/**
 * Outcome of a request for the contacts' vCards: their count and the open vCard stream, which is
 * valid only during the call. A 401 from the peer arrives as onError with a P2PAuthException.
 */
public interface IGetContactsCardsCallback {
	void onContactsCards(int count, InputStream vCardInputStream);

	void onError(P2PException e);

	void onTimeout();
}
