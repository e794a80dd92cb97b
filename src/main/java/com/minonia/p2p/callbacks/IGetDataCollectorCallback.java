package com.minonia.p2p.callbacks;

import com.minonia.p2p.common.P2PException;
import com.minonia.p2p.containers.datacollector.DataCollection;

/**
 * Outcome of a request for the peer's data collection.
 */
public interface IGetDataCollectorCallback {
	void onDataCollection(DataCollection dataCollection);

	void onError(P2PException e);

	void onTimeout();
}
