package com.minonia.cloudsdk.impl.pdsync;

import com.minonia.cloudsdk.api.IPDItem;
import com.minonia.cloudsdk.api.IPDKey;
import com.minonia.cloudsdk.api.pdsync.EPDSyncResultCode;
import com.minonia.cloudsdk.api.pdsync.IPDSyncManager$IPDSyncCallback;
import com.minonia.cloudsdk.api.pdsync.PDSyncManagerException;
import com.minonia.cloudsdk.api.pdsync.SyncProgressInfo;
import com.minonia.cloudsdk.impl.api.AbstractObserverList;
import com.minonia.util.Log;

/**
 * List of sync observers, each notified of the sync life cycle events.
 * 
 * 
 * @param <K>
 *            Key
 * @param <T>
 *            Personal Data item
 */
public class PDSyncCallbackObserverList<K extends IPDKey, T extends IPDItem<K>>
		extends
			AbstractObserverList<IPDSyncManager$IPDSyncCallback<K, T>> {

	/** Tag **/
    private static final String TAG = "PDSyncCallbackObserverList - ";
    
	/**
     * Constructor
     * @param log to be used
     */
	
	public PDSyncCallbackObserverList(Log log) {
        // The log is handed to the base list.
        super(log);
	}

	/**
	 * Send onStart life group's result
	 * 
	 */
	void onStart() {
		// Each observer call is isolated so that one throwing observer does not skip the rest. The
		// exception is swallowed, so observer failures never reach the sync operation. Only
		// Exception is caught; an Error still stops the loop.
		for (IPDSyncManager$IPDSyncCallback<K, T> observer : _observers) {
            try {
                observer.onStart();
            } catch (Exception e) {
                // a failing observer must not stop the others
            }
		}

	}

	/**
	 * Send onProgress life group's result
	 * 
	 * @param item
	 *            processed on the life cycle.
	 * @param progress
	 *            information associated to the operation
	 */
	void onProgress(T item, SyncProgressInfo progress) {
		//for each observer received information
		for (IPDSyncManager$IPDSyncCallback<K, T> observer : _observers) {
            try {
                // Progress reaches every observer with the same item and progress objects, in list
                // order.
                observer.onProgress(item, progress);
            } catch (Exception e) {
                // a failing observer must not stop the others
            }
		}
	}

	/**
	 * Send onError life group's result
	 * 
	 * @param error
	 *            could met processing.
	 */
	void onError(PDSyncManagerException error) {

		for (IPDSyncManager$IPDSyncCallback<K, T> observer : _observers) {
            try {
                // Isolated per observer in the same way as onStart.
                observer.onError(error);
            } catch (Exception e) {
                // a failing observer must not stop the others
            }
		}
	}

	/**
	 * Send onItemError life group's result
	 * 
	 * @param item
	 *            processed where the error come up
	 * @param error
	 *            could met processing.
	 */
	void onItemError(T item, PDSyncManagerException error) {

		for (IPDSyncManager$IPDSyncCallback<K, T> observer : _observers) {
            try {
                // Isolated per observer in the same way as onStart.
                observer.onItemError(item, error);
            } catch (Exception e) {
                // a failing observer must not stop the others
            }
		}
	}

	/**
	 * Send onEnd life group's result
	 * 
	 * @param syncResultCode
	 *            result code
	 */
	void onEnd(EPDSyncResultCode syncResultCode) {

		for (IPDSyncManager$IPDSyncCallback<K, T> observer : _observers) {
            try {
                // Isolated per observer so every observer receives the end code even if an earlier
                // one throws.
                observer.onEnd(syncResultCode);
            } catch (Exception e) {
                // a failing observer must not stop the others
            }
		}
	}

}
