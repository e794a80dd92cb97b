package com.minonia.p2p.callbacks;

import com.minonia.p2p.common.P2PException;
import com.minonia.p2p.containers.ItemCollection;
import com.minonia.p2p.containers.Progress;

/**
 * Outcome of an inventory or folder request: the collection when the peer has it ready, or the
 * peer's progress in percent while it is still building it. A 401 arrives as onError with a
 * P2PAuthException.
 */
public interface IItemCollectionCallback {
	void onItemCollection(ItemCollection itemCollection);

	void onProgress(int progress, Progress progressObj);

	void onError(P2PException e);

	void onTimeout();
}
