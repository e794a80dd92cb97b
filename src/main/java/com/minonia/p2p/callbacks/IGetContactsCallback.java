package com.minonia.p2p.callbacks;

import com.minonia.p2p.common.P2PException;
import com.minonia.p2p.containers.Contact;

/**
 * Outcome of a request for the peer's contact records.
 */
public interface IGetContactsCallback {
	void onContacts(Contact[] contacts);

	void onError(P2PException e);

	void onTimeout();
}
