/*
 * Connects a generic private-data sync manager to a CoreServices sync launcher and user directory,
 * and reports sync progress and results to SDK callbacks. Remote work follows one order: connect()
 * blocks until the service proxy is bound, the work runs, then disconnect() releases the proxy;
 * cancel(), getInfo() and onLogout() each wrap their calls this way, and the first two do so on an
 * AsyncTask background thread. Listener objects register themselves as observers when constructed,
 * turn launcher states into callback calls, and release a one-shot wait through notifyEnd().
 * Gathered figures build up in the shared mSyncInformations, which readInformations(),
 * setStorageInformations() and the pending-count and storage notifications all write.
 */
package com.minonia.cloudsdk.impl.pdsync;

import android.content.Context;
import android.os.AsyncTask;

import com.vallevel.api.sync.launcher.SyncAccount;
import com.vallevel.api.sync.launcher.SyncDatabase;
import com.vallevel.api.sync.launcher.SyncException;
import com.vallevel.api.sync.launcher.SyncHistory;
import com.vallevel.api.sync.launcher.SyncHistoryList;
import com.vallevel.api.sync.launcher.SyncObserver;
import com.vallevel.api.sync.launcher.SyncRetCode;
import com.vallevel.api.sync.launcher.SyncState;
import com.vallevel.api.sync.launcher.SyncStateKey;
import com.vallevel.api.userdirectory.Storage;
import com.vallevel.api.userdirectory.UserDirectoryException;
import com.vallevel.api.userdirectory.UserDirectoryObserver;
import com.vallevel.api.userdirectory.UserDirectoryRetCode;
import com.vallevel.api.userdirectory.UserState;
import com.vallevel.api.userdirectory.UserStateKey;
import com.minonia.cloudsdk.api.CloudSDKException.ErrorCode;
import com.minonia.cloudsdk.api.IPDItem;
import com.minonia.cloudsdk.api.pdsync.EPDSyncResultCode;
import com.minonia.cloudsdk.api.pdsync.IPDSyncManager$IPDSyncCallback;
import com.minonia.cloudsdk.api.pdsync.IPDSyncManager$IPDSyncInfoCallback;
import com.minonia.cloudsdk.api.pdsync.IPDSyncPreferences;
import com.minonia.cloudsdk.api.pdsync.PDSyncManagerException;
import com.minonia.cloudsdk.api.pdsync.SyncInfo;
import com.minonia.cloudsdk.api.pdsync.SyncProgressInfo;
import com.minonia.cloudsdk.impl.authentication.BAuthenticationManagerImpl$IAuthenticationManagerListener;
import com.minonia.cloudsdk.impl.pdsync.Event.PDCalendarDisplayAttributesImpl;
import com.minonia.cloudsdk.impl.pdsync.Event.PDCalendarImpl;
import com.minonia.cloudsdk.utils.CoreServices.CoreServicesAccess;
import com.minonia.cloudsdk.utils.CoreServices.CoreServicesProxy;
import com.minonia.cloudsdk.utils.CoreServices.IOperationObserver;
import com.minonia.cloudsdk.utils.CoreServices.OperationResult;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * private data synchronization (contacts, calendar) by the mean of Coreservices
 *
 */
public abstract class BPDSyncCoreServicesManager<K extends com.minonia.cloudsdk.api.IPDKey, T extends IPDItem<K>, P extends IPDSyncPreferences, S extends com.minonia.cloudsdk.api.pdsync.PDSyncParameter>
		extends
		BPDSyncManager implements
		BAuthenticationManagerImpl$IAuthenticationManagerListener {

	/**
	 * Upper bound in milliseconds for one Object.wait() in connect(); once it expires, only the
	 * proxy's connection state decides success.
	 */
	private static final int SERVICE_CONNECTION_TIMEOUT = 10000;

	private static final String TAG = "BPDSyncCoreServicesManager";
	
	/**
	 * CoreservicesAccess manager
	 */
	public CoreServicesAccess mCoreServicesAccess;
	/**
	 * Created in init() together with mCoreServicesAccess and null before that, so connect() does
	 * nothing and disconnect() needs init() to have run first.
	 */
	private CoreServicesProxy mCoreServicesProxy;
	
	/**
	 * Latest synchronization information
	 */
	SyncInfo mSyncInformations;
	
	/**
	 * Base for observers that serve a single operation: the caller starts the operation and blocks
	 * in waitForEnd(), and the observer calls notifyEnd() from its callback when the launcher
	 * reports completion. mEnded is never cleared, so after the first end every later waitForEnd()
	 * returns at once.
	 */
	public abstract class BSyncListener implements SyncObserver {

		/**
		 * Monitor shared by waitForEnd() and notifyEnd(); mEnded is read and written only while
		 * this lock is held.
		 */
		protected final Object mSyncLock;
		/**
		 * Database the operation concerns; SyncListener passes it to getInfo() after a successful
		 * sync, and SyncInfoListener passes it to setStorageInformations().
		 */
		protected SyncDatabase mSyncDatabase;
		/** Set by notifyEnd(), so that an end told before waitForEnd() starts is not lost. */
		private boolean mEnded;

		public BSyncListener(SyncDatabase syncDatabase) {
			super();
			mSyncLock = new Object();
			mSyncDatabase = syncDatabase;
		}

		/**
		 * Detaches from the sync launcher and logs any SyncException instead of throwing it, then
		 * ends the wait, so a thread blocked in waitForEnd() is released even if no final state
		 * ever arrives.
		 */
		public void unregister() {
			try {
				BPDSyncCoreServicesManager.this.mLog.d(BPDSyncCoreServicesManager.TAG, "unregister SyncListener: " + this);
				BPDSyncCoreServicesManager.this.mCoreServicesAccess.getSynclauncher().unregisterSyncObserver(this);
			} catch (SyncException se) {
				BPDSyncCoreServicesManager.this.mLog.w(BPDSyncCoreServicesManager.TAG, se.getMessage(), se);
			}
			// release semaphore lock (for waitForEnd())
			notifyEnd();
		}

		/**
		 * Blocks until notifyEnd() has run, which it does when the sync or query finishes or the
		 * listener is unregistered, also when that happened before this wait began. An interrupt
		 * is logged and the wait starts again, so the thread keeps waiting.
		 */
		public void waitForEnd() {
			synchronized (mSyncLock) {
				while (!mEnded) {
					try {
						mSyncLock.wait();
					} catch (InterruptedException ie) {
						BPDSyncCoreServicesManager.this.mLog.w(BPDSyncCoreServicesManager.TAG, ie.getMessage());
					}
				}
			}
		}

		/**
		 * Sets the flag under the lock before calling notify(), so a waiter that has not yet
		 * checked mEnded sees it set and never blocks; notify() wakes one waiting thread.
		 */
		protected void notifyEnd() {
			synchronized (mSyncLock) {
				mEnded = true;
				mSyncLock.notify();
			}
		}
	}

	/**
	 * Observer for a running synchronization. It turns launcher progress states into onStart,
	 * onProgress and onEnd calls on the callback, and ends its wait on a start failure, END_SYNC
	 * or SUSPENDED.
	 */
	public class SyncListener extends BSyncListener {

		/**
		 * May be null; each callback call below checks for that first.
		 */
		private IPDSyncManager$IPDSyncCallback mSyncCallback;
		/**
		 * Item count from the last SENDING or RECEIVING_NUMBER_OF_CHANGES state; it is the
		 * progress total and the cap for _currentItem.
		 */
		public long _itemsCount;
		/**
		 * Size reported by TOTAL_NUMBER_OF_ITEMS for the current item, reset to 0 whenever the
		 * item position changes.
		 */
		public long _totalSize;
		/**
		 * Bytes of the current item transferred so far, taken from ITEM_CURRENT_SIZE.
		 */
		public long _currentSize;
		/**
		 * Position of the item being transferred, clamped to _itemsCount.
		 */
		public long _currentItem;

		/**
		 * Registers itself with the sync launcher at once, so mCoreServicesAccess must already be
		 * connected. A registration failure is only logged; such a listener gets no states, and
		 * its waitForEnd() returns only after unregister().
		 */
		public SyncListener(SyncDatabase syncDatabase,
				IPDSyncManager$IPDSyncCallback callback) {
			super(syncDatabase);
			_itemsCount = 0;
			_totalSize = 0;
			_currentSize = 0;
			_currentItem = 0;
			mSyncCallback = callback;
			try {
				BPDSyncCoreServicesManager.this.mLog.d(BPDSyncCoreServicesManager.TAG, "register SyncListener: " + this);
				BPDSyncCoreServicesManager.this.mCoreServicesAccess.getSynclauncher().registerSyncObserver(
						this);
			} catch (SyncException se) {
				BPDSyncCoreServicesManager.this.mLog.w(BPDSyncCoreServicesManager.TAG, se.getMessage(), se);
			}

		}

		public void onSyncState(SyncState state,
				Map<SyncStateKey, Object> details) {

			BPDSyncCoreServicesManager.this.mLog.d(BPDSyncCoreServicesManager.TAG, "onSyncState, state = " + state);

			// A START_SYNC with no error code means the sync began. An error code other than OK
			// means the sync could not start, and the wait ends here. An error code equal to OK
			// does neither, so the wait stays open for later states.
			if (state == SyncState.START_SYNC) {
				if (details != null
						&& details.containsKey(SyncStateKey.ERROR_CODE)) {

					SyncRetCode error = (SyncRetCode) details
							.get(SyncStateKey.ERROR_CODE);

					if (!error.equals(SyncRetCode.OK)) {

						EPDSyncResultCode syncResult = null;

						// A sync already running leaves syncResult null, so no onEnd is sent for
						// this request, but the wait is still released below.
						if (error.equals(SyncRetCode.SYNC_ALREADY_STARTED)) {
							BPDSyncCoreServicesManager.this.mLog.w(
									BPDSyncCoreServicesManager.TAG,
									"Synchronization already started, error = "
											+ error);
						} else if (error
								.equals(SyncRetCode.TRANSFER_MODE_MISMATCH)) {

							BPDSyncCoreServicesManager.this.mLog.e(
									BPDSyncCoreServicesManager.TAG,
									"Wifi only, error = " + error);
							syncResult = EPDSyncResultCode.TRANSFER_MODE_MISMATCH;

						} else if (error.equals(SyncRetCode.INVALID_URL)) {

							BPDSyncCoreServicesManager.this.mLog.e(
									BPDSyncCoreServicesManager.TAG,
									"INVALID_URL, error = " + error);
							syncResult = EPDSyncResultCode.INVALID_URL;

						} else if (error
								.equals(SyncRetCode.ROAMING_NOT_ALLOWED)) {

							BPDSyncCoreServicesManager.this.mLog.e(
									BPDSyncCoreServicesManager.TAG,
									"ROAMING_NOT_ALLOWED, error = " + error);
							syncResult = EPDSyncResultCode.ROAMING_NOT_ALLOWED;

						} else {

							// Every start error not matched above reaches the callback as
							// CANCELLED.
							BPDSyncCoreServicesManager.this.mLog.e(
									BPDSyncCoreServicesManager.TAG,
									"Network cannot start, error = " + error);
							syncResult = EPDSyncResultCode.CANCELLED;

						}

						if (mSyncCallback != null && syncResult != null) {
							mSyncCallback.onEnd(syncResult);
						}

						// release semaphore lock (for waitForEnd())
						notifyEnd();
					}

				} else {
					if (mSyncCallback != null) {
						mSyncCallback.onStart();
					}
				}

			} else if (state == SyncState.SENDING_NUMBER_OF_CHANGES
					|| state == SyncState.RECEIVING_NUMBER_OF_CHANGES) {

				// Each count replaces the previous one. A zero count sends no progress event; a
				// nonzero count sends onProgress with a null item and only the list total set.
				_itemsCount = (Long) details.get(SyncStateKey.ITEMS_COUNT);

				if (_itemsCount != 0) {

					if (mSyncCallback != null) {
						SyncProgressInfo progressInfo = new SyncProgressInfo();
						progressInfo.setListTotal((int) _itemsCount);
						T itemInfo = null;
						mSyncCallback.onProgress(itemInfo, progressInfo);
					}

				}

			} else if (state == SyncState.SENDING_ITEMS
					|| state == SyncState.RECEIVING_ITEMS) {

				String displayName = (String) details
						.get(SyncStateKey.ITEM_DISPLAY_NAME);
				_currentSize = (Long) details
						.get(SyncStateKey.ITEM_CURRENT_SIZE);
				// Example: with _itemsCount 5, a reported position of 7 is clamped to 5; if the
				// previous position was 4, the item has changed, so _totalSize drops to 0 until
				// the next TOTAL_NUMBER_OF_ITEMS state gives the new size.
				long preItem = _currentItem;
				_currentItem = (Long) details.get(SyncStateKey.ITEM_POSITION);
				if (_currentItem > _itemsCount) {
					_currentItem = _itemsCount;
				}
				if (_currentItem != preItem) {
					_totalSize = 0;
				}
				if (mSyncCallback != null) {
					SyncProgressInfo progressInfo = new SyncProgressInfo();
					progressInfo.setListTotal((int) _itemsCount);
					progressInfo.setListIndex((int) _currentItem);
					progressInfo.setItemTransferredData(_currentSize);
					progressInfo.setItemTotalData(_totalSize);
					// createItem() is the subclass hook that turns the display name into a typed
					// item for the progress callback.
					T itemInfo = createItem(displayName);
					mSyncCallback.onProgress(itemInfo, progressInfo);
				}

			} else if (state == SyncState.TOTAL_NUMBER_OF_ITEMS) {

				// The ITEM_SIZE value becomes the total data of the current item and is shown as
				// ItemTotalData in the next progress event.
				_totalSize = (Long) details.get(SyncStateKey.ITEM_SIZE);

			} else if (state == SyncState.END_SYNC) {

				BPDSyncCoreServicesManager.this.mLog.d(BPDSyncCoreServicesManager.TAG, "Sync ended.");
				// Without details or an error code, the sync counts as OK. Once an error code is
				// present, the result starts at INTERNAL and is replaced only by the codes listed
				// below.
				EPDSyncResultCode result = EPDSyncResultCode.OK;
				if (details != null
						&& details.containsKey(SyncStateKey.ERROR_CODE)) {

					SyncRetCode error = (SyncRetCode) details
							.get(SyncStateKey.ERROR_CODE);
					result = EPDSyncResultCode.INTERNAL;

					if (error.equals(SyncRetCode.OK)
							|| error.equals(SyncRetCode.PARTIAL_OK)) {

						// On full or partial success, the sync info is refreshed on a separate
						// AsyncTask, so that refresh may finish after onEnd has been sent.
						getInfo(mSyncDatabase, null);

						if (error.equals(SyncRetCode.OK)) {
							result = EPDSyncResultCode.OK;
						} else if (error.equals(SyncRetCode.PARTIAL_OK)) {
							result = EPDSyncResultCode.PARTIAL_OK;
						}
					}

					else if (error.equals(SyncRetCode.CANCELLED)) {
						result = EPDSyncResultCode.CANCELLED;
					} else if (error.equals(SyncRetCode.COMMUNICATION)) {
						result = EPDSyncResultCode.COMMUNICATION;
					} else if (error.equals(SyncRetCode.BAD_AUTHENTICATION)) {
						result = EPDSyncResultCode.BAD_AUTHENTICATION;
					} else if (error.equals(SyncRetCode.CALENDAR_NOT_AVAILABLE)) {
						result = EPDSyncResultCode.CALENDAR_NOT_AVAILABLE;
					} else if (error.equals(SyncRetCode.CALENDAR_NOT_SELECTED)) {
						result = EPDSyncResultCode.CALENDAR_NOT_SELECTED;
					} else if (error.equals(SyncRetCode.INVALID_URL)) {
						result = EPDSyncResultCode.INVALID_URL;
					} else if (error.equals(SyncRetCode.ROAMING_NOT_ALLOWED)) {
						result = EPDSyncResultCode.ROAMING_NOT_ALLOWED;
					} else if (error.equals(SyncRetCode.NETWORK_UNAVAILABLE)) {
						result = EPDSyncResultCode.NETWORK_UNAVAILABLE;
					} else if (error.equals(SyncRetCode.SERVER_OVER_QUOTA)) {
						result = EPDSyncResultCode.SERVER_OVER_QUOTA;
					} else if (error.equals(SyncRetCode.TOKEN_EXPIRED)) {
						result = EPDSyncResultCode.TOKEN_EXPIRED;
					}

				}
				if (mSyncCallback != null) {
					// An AssertionError thrown by the callback is caught only here, so notifyEnd()
					// below still runs and the waiter is released.
					try {
						mSyncCallback.onEnd(result);
					} catch (AssertionError ae) {
						BPDSyncCoreServicesManager.this.mLog.w(
								BPDSyncCoreServicesManager.TAG,
								ae.getMessage(), ae);
					}
				}
				// release semaphore lock (for waitForEnd())
				notifyEnd();
			} else if (state == SyncState.SUSPENDED) {
				// A suspended sync ends this listener's operation: the callback gets SUSPENDED and
				// the wait is released.
				BPDSyncCoreServicesManager.this.mLog.w(
						BPDSyncCoreServicesManager.TAG, "Sync suspended.");
				EPDSyncResultCode result = EPDSyncResultCode.SUSPENDED;
				if (mSyncCallback != null) {
					mSyncCallback.onEnd(result);
				}
				// release semaphore lock (for waitForEnd())
				notifyEnd();
			}
		}

	}

	/**
	 * Observer for one pending-count query. It stores the GET_PENDING_COUNT answer and, while
	 * registered with the user directory, RETRIEVE_STORAGE results into mSyncInformations.
	 */
	public class SyncInfoListener extends BSyncListener implements UserDirectoryObserver {

		private IPDSyncManager$IPDSyncInfoCallback mSyncInfoCallback;

		/**
		 * Registers with the sync launcher and, when one is present, the user directory. Each
		 * failure is logged; a SyncException also skips the user-directory registration.
		 */
		public SyncInfoListener(SyncDatabase syncDatabase,
				IPDSyncManager$IPDSyncInfoCallback callback) {

			super(syncDatabase);

			mSyncInfoCallback = callback;

			// register listeners
			try {
				BPDSyncCoreServicesManager.this.mLog.d(BPDSyncCoreServicesManager.TAG, "register SyncInfoListener: " + this);
				BPDSyncCoreServicesManager.this.mCoreServicesAccess.getSynclauncher().registerSyncObserver(
						this);
				if (BPDSyncCoreServicesManager.this.mCoreServicesAccess.getUserDirectory() != null) {
					BPDSyncCoreServicesManager.this.mCoreServicesAccess.getUserDirectory().registerObserver(
							this);
				}
			} catch (SyncException se) {
				BPDSyncCoreServicesManager.this.mLog.w(BPDSyncCoreServicesManager.TAG, se.getMessage(), se);
			} catch (UserDirectoryException ude) {
				BPDSyncCoreServicesManager.this.mLog.w(BPDSyncCoreServicesManager.TAG, ude.getMessage(), ude);
			}

		}

		@Override
		public void unregister() {

			// The base unregister() also calls notifyEnd(), so any waiter is released before the
			// user-directory observer is removed.
			super.unregister();

			try {
				BPDSyncCoreServicesManager.this.mLog.d(BPDSyncCoreServicesManager.TAG, "unregister SyncInfoListener: " + this);
				if (BPDSyncCoreServicesManager.this.mCoreServicesAccess.getUserDirectory() != null) {
					BPDSyncCoreServicesManager.this.mCoreServicesAccess.getUserDirectory().unregisterObserver(
							this);
				}
			} catch (UserDirectoryException se) {
				BPDSyncCoreServicesManager.this.mLog.w(BPDSyncCoreServicesManager.TAG, se.getMessage(), se);
			}
		}

		public void onUserState(UserState state,
				Map<UserStateKey, Object> details) {

			// Storage updates are ignored until getInfo() has created mSyncInformations, and only
			// a RETRIEVE_STORAGE state with NO_ERROR is applied.
			if (mSyncInformations != null) {

				BPDSyncCoreServicesManager.this.mLog.d(BPDSyncCoreServicesManager.TAG, "onUserState, state = " + state);

				if (state == UserState.RETRIEVE_STORAGE) {
					if (details != null
							&& details.containsKey(UserStateKey.ERROR_CODE)
							&& ((UserDirectoryRetCode) details
									.get(UserStateKey.ERROR_CODE)) == UserDirectoryRetCode.NO_ERROR) {
						Storage st = (Storage) details
								.get(UserStateKey.STORAGE);
						setStorageInformations(mSyncDatabase, st);
					}
				}
			}
		}

		public void onSyncState(SyncState state,
				Map<SyncStateKey, Object> details) {

			BPDSyncCoreServicesManager.this.mLog.d(BPDSyncCoreServicesManager.TAG, "onSyncState, state = " + state);

			// Every GET_PENDING_COUNT state ends the wait, even when its details carry no count;
			// all other states are ignored.
			if (state == SyncState.GET_PENDING_COUNT) {

				if (details == null
						|| !details.containsKey(SyncStateKey.PENDING_COUNT)) {

					BPDSyncCoreServicesManager.this.mLog.w(BPDSyncCoreServicesManager.TAG, "No details data.");

				} else if (mSyncInformations != null) {

					Long pendingCount = (Long) details
							.get(SyncStateKey.PENDING_COUNT);

					if (pendingCount != null) {

						// mSyncInfoCallback is null when getInfo() builds this listener, so there
						// the count is only stored and getInfo() reports the result itself.
						mSyncInformations.setPendingCount(pendingCount.intValue());

						if (mSyncInfoCallback != null) {
							mSyncInfoCallback.onEnd(mSyncInformations);
						}

						BPDSyncCoreServicesManager.this.mLog.d(BPDSyncCoreServicesManager.TAG,
								"onSyncState - GET_PENDING_COUNT : "
										+ pendingCount.intValue());

					} else {

						BPDSyncCoreServicesManager.this.mLog.d(BPDSyncCoreServicesManager.TAG,
								"NULL pendingCount !");

					}

				}

				// release semaphore lock (for waitForEnd())
				notifyEnd();
			}
		}

	}

	/**
	 * init
	 * 
	 * @param context
	 *            Context : context
	 * @param debugTag
	 *            String : debug tag
	 */
	protected void init(Context context, String debugTag) {

		// Runs the base setup first, then builds the access object and the proxy that is handed
		// it; connect() and every call through mCoreServicesAccess depend on this having run.
		super.init(context, debugTag);

		mCoreServicesAccess = new CoreServicesAccess(mContext,
				mLog);
		mCoreServicesProxy = new CoreServicesProxy(mContext, mLog,
				mCoreServicesAccess);
	}

	/**
	 * Create item
	 * 
	 * @param display
	 *            String : item display string
	 * @return T : new item
	 */
	protected abstract T createItem(String display);

	/**
	 * @return boolean : true if synchronized
	 */
	public boolean isSynchronizing() {

		return super.isSynchronizing();
	}

	/**
	 * Cancel synchronization
	 */
	public void cancel() {

		// cancel sync task
		new AsyncTask<String, Void, Void>() {

			@Override
			protected Void doInBackground(String... params) {

				try {

					// The service calls run off the calling thread, so cancel() returns before the
					// stop happens and reports failures only to the log.
					BPDSyncCoreServicesManager.this.connect();

					try {
						// stopSync is requested only while the launcher reports a sync in
						// progress. Once connect() has succeeded, disconnect runs in finally even
						// if the check or the stop throws.
						if (mCoreServicesAccess.getSynclauncher().isSyncing()) {
							mCoreServicesAccess.getSynclauncher().stopSync(true);
						}
					} finally {
						disconnect();
					}

				} catch (Exception e) {
					BPDSyncCoreServicesManager.this.mLog.w(BPDSyncCoreServicesManager.TAG, "cancelSyncTask: "
							+ e.getMessage(), e);
				}

				return null;
			}

		}.execute();

	}

	@Override
	public void onAuthenticationSuccess() {
	}

	@Override
	public void onAuthenticationError() {

		// An authentication error is handled like a logout, so sync data is reset in both cases.
		onLogout();
	}

	@Override
	public void onLogout() {
		// Runs on the caller's thread and may block while connecting. Any failure is logged.
		try {

			BPDSyncCoreServicesManager.this.connect();

			try {
				// Disconnecting in finally keeps the connection from staying open when
				// resetSyncData() throws; a failed connect() skips both calls.
				mCoreServicesAccess.getSynclauncher().resetSyncData();
			} finally {
				disconnect();
			}

		} catch (Exception e) {
			BPDSyncCoreServicesManager.this.mLog.w(BPDSyncCoreServicesManager.TAG, "onLogout: "
					+ e.getMessage(), e);
		}
	}

	/**
	 * Synchronously connect to CoreServices.
	 * Allow to call multiple CoreServices methods without establishing connection each time.
	 * 
	 * @throws PDSyncManagerException
	 */
	public void connect() throws PDSyncManagerException {

		// wait for connection to service
		if (mCoreServicesProxy != null) {

			// Set when the connection attempt has ended, so an end told before the wait is kept.
			final boolean[] ended = new boolean[1];
			// The observer object itself is the monitor: onEnd sets the flag and calls notifyAll()
			// under its lock, and the waiting code below synchronizes on the same instance.
			IOperationObserver observer = new IOperationObserver() {

				@Override
				public void onEnd(OperationResult result) {

					synchronized (this) {
						ended[0] = true;
						this.notifyAll();
					}
				}
			};

			// A true return means the service is already bound, so neither the wait nor the
			// isConnected() check below runs.
			boolean connectImmediate = mCoreServicesProxy.connect(observer);

			if (!connectImmediate) {

				synchronized (observer) {

					// Waits at most once for SERVICE_CONNECTION_TIMEOUT ms and skips the wait if
					// onEnd already ran. An interrupt restarts the wait with a fresh timeout; a
					// normal wakeup or a timeout leaves the loop.
					for (;;) {
						try {
							if (!ended[0]) {
								observer.wait(SERVICE_CONNECTION_TIMEOUT);
							}
							break;
						} catch (java.lang.InterruptedException e) {
							// retry waiting
						}
					}
				}

				// Success is judged only by isConnected(): a timeout with a connected proxy
				// passes, and an onEnd without a connection throws ERR_REMOTE_SYNC_CONNECTION.
				if (!mCoreServicesProxy.isConnected()) {
					// failed to connect
					OperationResult result = new OperationResult();
					result.setCode(3);
					throw new PDSyncManagerException(
							ErrorCode.ERR_REMOTE_SYNC_CONNECTION);
				}
			}
		}
	}

	/**
	 * Disconnect from CoreServices.
	 * 
	 */
	public void disconnect() {

		// Pairs with each successful connect(); callers in this class run it in finally blocks or
		// right after unregistering their listener.
		mCoreServicesProxy.disconnect();
	}

	/**
	 * Get pending counts information for a synchronization database
	 * 
	 * @param db
	 *            SyncDatabase : database to check
	 * @param callback
	 *            IPDSyncInfoCallback : callback to be called with syncInfo
	 */
	protected void getInfo(final SyncDatabase db, final IPDSyncManager$IPDSyncInfoCallback callback) {

		// Runs on an AsyncTask thread, so getInfo() returns at once and every callback
		// notification arrives from that thread.
		new AsyncTask<String, Void, Void>() {

			@Override
			protected Void doInBackground(String... params) {

				SyncInfoListener listener = null;
				boolean connected = false;

				try {

					// create SyncInformations
					if (mSyncInformations != null) {
						// When info already exists, the callback gets the cached copy at once and
						// is called a second time after the refresh below; on first use only the
						// final call happens.
						if (callback != null) {
							callback.onEnd(mSyncInformations);
						}
					} else {
						// The first call creates the shared SyncInfo that readInformations(),
						// setStorageInformations() and the listeners write into.
						mSyncInformations = new SyncInfo();
					}

					BPDSyncCoreServicesManager.this.connect();
					// connected tracks whether the finally block still owes a disconnect().
					connected = true;

					// The listener registers itself in its constructor, so it is built once connected
					// (the sync launcher exists only then) and before getPendingCount() is requested,
					// and cannot miss the GET_PENDING_COUNT answer.
					listener = new SyncInfoListener(db, null);

					// read informations
					readInformations(db, true);

					// get pending count
					// coreservices send count will be delegated to
					// listener
					mCoreServicesAccess.getPendingCount(db);

					// wait for operation to finish
					listener.waitForEnd();

					// unregistered while still connected
					listener.unregister();
					// Clearing both values stops the finally block from unregistering or
					// disconnecting a second time.
					listener = null;
					connected = false;
					disconnect();

					if (callback != null) {
						callback.onEnd(mSyncInformations);
					}

				} catch (Exception e) {
					// Any failure, including a PDSyncManagerException from connect() or
					// readInformations(), is only logged, and no final callback is sent.
					BPDSyncCoreServicesManager.this.mLog.w(BPDSyncCoreServicesManager.TAG,
							"getPendingCount", e);
				} finally {
					// unregister listener
					if (listener != null) {
						// Releases an observer that is still registered because an exception cut
						// the normal path short.
						listener.unregister();
					}
					if (connected) {
						disconnect();
					}
				}

				return null;
			}

		}.execute();

	}

	/**
	 * Fill Sync informations : last sync, storage counts...
	 */
	final void readInformations(final SyncDatabase db, final boolean addStorage) throws PDSyncManagerException {

		// Scans history entries in iterator order for the first OK or PARTIAL_OK. isLatest stays
		// true only if that match is the very first entry, and only then are per-database counts
		// copied. Needs mSyncInformations to exist and the service to be connected.
		SyncHistory lastHistory = null;
		boolean hasLatest = false;
		boolean isLatest = true;
		SyncHistoryList syncHistory = mCoreServicesAccess.getSynclauncher().getHistory();
		if (syncHistory != null) {
			Iterator<SyncHistory> iter = syncHistory.getAll();
			while (syncHistory != null && iter.hasNext()) {
				lastHistory = iter.next();
				if (lastHistory.Status == SyncRetCode.OK
						|| lastHistory.Status == SyncRetCode.PARTIAL_OK) {
					hasLatest = true;
					break;
				}
				isLatest = false;
			}

			if (hasLatest) {
				// Example: a failed entry followed by an OK entry gives a success time from the
				// second entry but leaves isLatest false, so the new-item and total counts stay
				// unchanged.
				mSyncInformations.setLastSyncSuccessTime(lastHistory.Date);
				if (isLatest && lastHistory.Databases.length > 0) {
					for (int i = 0; i < lastHistory.Databases.length; i++) {
						// Only the database entry whose DatabaseName equals db contributes; new
						// items are the client's added plus replaced counts.
						if (lastHistory.Databases[i].DatabaseName.equals(db)) {
							mSyncInformations.setLastSyncNewItems(lastHistory.Databases[i].ClientHistory.NumberAdded
									+ lastHistory.Databases[i].ClientHistory.NumberReplaced);
							mSyncInformations.setTotalSyncedCount(lastHistory.Databases[i].NumberItemsInSyncTotal);
							if (lastHistory.Databases[i].NumberItemsInSyncBySource != null
									&& lastHistory.Databases[i].NumberItemsInSyncBySource.size() > 0) {
								List<Object> groupList = new ArrayList<Object>(
										lastHistory.Databases[i].NumberItemsInSyncBySource.size());
								for (Map.Entry<SyncAccount, Integer> entry : lastHistory.Databases[i].NumberItemsInSyncBySource.entrySet()) {

									if (entry != null) {
										SyncAccount data = entry.getKey();
										if (data != null) {
											// Only calendar accounts become PDCalendarImpl
											// entries; for contacts, groupList stays empty but is
											// still stored.
											if (db == SyncDatabase.EVENT) {
												groupList.add(new PDCalendarImpl("", data.getAccountName(),
														data.getAccountType(), data.isReadWrite(),
														new PDCalendarDisplayAttributesImpl(data.getAccountDisplayName(), null, -1)));
											}
										}
									}
								}
								// The account list is wrapped as the single element of another
								// list before it is stored as additional info.
								ArrayList<Object> groups = new ArrayList<Object>();
								groups.add(groupList);
								mSyncInformations.setSyncAdditionalInfo(groups);
							}
						}
					}
				}
			}

			// The last status comes from getLast(), apart from the success search above, so it can
			// be an error while the success time belongs to an older entry.
			if (syncHistory.getLast() != null) {
				mSyncInformations.setLastSyncStatus(toEPDSyncResultCode(syncHistory.getLast().Status));
			}
		}

		try {
			if (mCoreServicesAccess.getUserDirectory() != null) {
				// The Storage result goes to setStorageInformations(), which ignores null; a
				// UserDirectoryException is rethrown wrapped in PDSyncManagerException.
				setStorageInformations(db, mCoreServicesAccess.getUserDirectory().retrieveStorage(addStorage));
			}
		} catch (UserDirectoryException ude) {
			throw new PDSyncManagerException(ude);
		}
		mLog.d(TAG, "readInformations = " + mSyncInformations);
	}

	/**
	 * Set storage informations
	 * 
	 * @param db
	 *            SyncDatabase : default SyncDatabase
	 * @param st
	 *            Storage : storage information
	 */
	final void setStorageInformations(final SyncDatabase db, final Storage st) {

		// A null Storage leaves mSyncInformations unchanged. For CONTACT the scan stops once both
		// contact entries are found, and for EVENT at the first event entry; any other db reads
		// nothing.
		if (st != null) {

			Storage.Data dataContact = null;
			Storage.Data dataContactNoAccount = null;
			Storage.Data dataEvent = null;

			for (Storage.Data data : st._datas) {
				if (db == SyncDatabase.CONTACT) {
					if (data._type == Storage.Type.CONTACT) {
						dataContact = data;
					}
					if (data._type == Storage.Type.CONTACT_NO_ACCOUNT) {
						dataContactNoAccount = data;
					}
					if ((dataContact != null) && (dataContactNoAccount != null)) {
						break;
					}
				} else if (db == SyncDatabase.EVENT) {
					if (data._type == Storage.Type.EVENT) {
						dataEvent = data;
					}
					if (dataEvent != null) {
						break;
					}
				}
			}

			if (dataContact != null) {
				mLog.d(TAG, "setStorageInformations : " + (int) dataContact._number);
				mSyncInformations.setTotalServerCount((int) dataContact._number);
				mSyncInformations.setTotalCountToRestore((int) dataContact._number);
			}

			if (dataContactNoAccount != null) {
				mLog.d(TAG, "setStorageInformations dataStorageNoAccount : "
						+ (int) dataContactNoAccount._number);
				// Applied after the CONTACT entry, so when both exist the no-account number sets
				// the restore count while the server count keeps the CONTACT number. Example:
				// CONTACT 120 and CONTACT_NO_ACCOUNT 30 give a server count of 120 and a restore
				// count of 30.
				mSyncInformations.setTotalCountToRestore((int) dataContactNoAccount._number);
			}

			if ((dataEvent != null) && (db == SyncDatabase.EVENT)) {
				mLog.d(TAG, "setStorageInformations : " + (int) dataEvent._number);
				mSyncInformations.setTotalServerCount((int) dataEvent._number);
				mSyncInformations.setTotalCountToRestore((int) dataEvent._number);
			}
		}
	}

	/**
	 * Maps a stored history status. Unlike the END_SYNC mapping in SyncListener, FORBIDDEN keeps
	 * its own result here, while COMMUNICATION, NETWORK_UNAVAILABLE, SERVER_OVER_QUOTA,
	 * ROAMING_NOT_ALLOWED and TOKEN_EXPIRED map to INTERNAL.
	 */
	private EPDSyncResultCode toEPDSyncResultCode(SyncRetCode lastHistory) {
		EPDSyncResultCode result;
		switch (lastHistory) {
		case BAD_AUTHENTICATION:
			result = EPDSyncResultCode.BAD_AUTHENTICATION;
			break;
		case CALENDAR_NOT_AVAILABLE:
			result = EPDSyncResultCode.CALENDAR_NOT_AVAILABLE;
			break;
		// Codes not listed map to INTERNAL.
		case CALENDAR_NOT_SELECTED:
			result = EPDSyncResultCode.CALENDAR_NOT_SELECTED;
			break;
		case CANCELLED:
			result = EPDSyncResultCode.CANCELLED;
			break;
		case FORBIDDEN:
			result = EPDSyncResultCode.FORBIDDEN;
			break;
		case INVALID_URL:
			result = EPDSyncResultCode.INVALID_URL;
			break;
		case OK:
			result = EPDSyncResultCode.OK;
			break;
		case PARTIAL_OK:
			result = EPDSyncResultCode.PARTIAL_OK;
			break;
		default:
			result = EPDSyncResultCode.INTERNAL;
			break;
		}
		return result;
	}

}
