package com.minonia.cloudsdk.api.pdsync;

import com.minonia.cloudsdk.api.IPDItem;
import com.minonia.cloudsdk.api.IPDKey;

/**
 * Callback of asynchronous method related to persistent data synchronization.
 *
 * @param <K>
 *            the type of the id linked to the persistent data element
 * @param <T>
 *            the type of the persistent data element which has been synchronized
 */
public interface IPDSyncManager$IPDSyncCallback<K extends IPDKey, T extends IPDItem<K>> {

    /**
     * Method called when the synchronization operation starts
     */
	void onStart();

	/**
	 * Method called when a successful progress occurs
	 *
	 * @param item
	 * @param progressInfo
	 */
	void onProgress(T item, SyncProgressInfo progressInfo);

	/**
	 * Method called when an exception occurs
	 *
	 * @param e
	 */
	void onItemError(T item, PDSyncManagerException e);

	/**
	 * Method called when the synchronization ends.
	 *
	 * @param result Synchronization result status
	 */
	void onEnd(EPDSyncResultCode result);

	/**
	 * The global sync process raises an error at some stage such as element list retrieved from local or remote storage
	 * This error does not indicate a particular item sync error.
	 * @param e orginal cause of the error
	 */
	void onError(PDSyncManagerException e);

}
