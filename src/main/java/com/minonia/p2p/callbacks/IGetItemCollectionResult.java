package com.minonia.p2p.callbacks;

import com.minonia.p2p.containers.ItemCollection;

/**
 * The server's answer to an inventory request: the collection once it is ready (null before),
 * and how far building it has got, in percent (100 when ready).
 */
public interface IGetItemCollectionResult {
	ItemCollection getItemCollection();

	int getStatus();
}
