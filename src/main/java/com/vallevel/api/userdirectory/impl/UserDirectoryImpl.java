/*
 * Serves the user directory from the sync server whose address is in the launcher's SERVER_URL
 * parameter. A refresh asks SyncServerClient for the storage counts, builds a Storage with contact
 * and event entries, caches it in mLastStorage, then tells every observer the outcome code with
 * the cached value. A network or server failure keeps the previous cache and reports
 * COMMUNICATION_ERROR; without refresh the cache is returned with no request. stop sets a flag
 * that makes later registers and retrieves throw.
 */
package com.vallevel.api.userdirectory.impl;

import android.util.Log;

import com.vallevel.app.CoreConfig;
import com.vallevel.api.sync.launcher.SyncConfigKey;
import com.vallevel.api.sync.launcher.SyncException;
import com.vallevel.api.sync.launcher.SyncLauncher;
import com.vallevel.api.sync.launcher.impl.SyncServerClient;
import com.vallevel.api.userdirectory.Storage;
import com.vallevel.api.userdirectory.UserDirectory;
import com.vallevel.api.userdirectory.UserDirectoryException;
import com.vallevel.api.userdirectory.UserDirectoryObserver;
import com.vallevel.api.userdirectory.UserDirectoryRetCode;
import com.vallevel.api.userdirectory.UserState;
import com.vallevel.api.userdirectory.UserStateKey;

import org.json.JSONObject;

import java.io.IOException;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The user directory over the sync server of the sync launcher's settings: reads the stored item
 * counts from GET {server}/storage and keeps the last ones read.
 */
public class UserDirectoryImpl implements UserDirectory {

	private static final String TAG = "UserDirectoryImpl - ";

	private final SyncLauncher mSyncLauncher;
	/**
	 * A copy-on-write list lets retrieveStorage iterate while other threads register or unregister
	 * observers.
	 */
	private final List<UserDirectoryObserver> mObservers = new CopyOnWriteArrayList<UserDirectoryObserver>();
	/**
	 * Starts as an empty Storage, so a retrieve without refresh before any server read returns an
	 * empty list, not null.
	 */
	private volatile Storage mLastStorage = new Storage();
	private volatile boolean mRunning = true;

	public UserDirectoryImpl(SyncLauncher syncLauncher) {
		mSyncLauncher = syncLauncher;
	}

	@Override
	public void registerObserver(UserDirectoryObserver observer) throws UserDirectoryException {
		checkRunning();
		// Null and repeated observers are ignored, so each one is told once per refresh.
		if (observer != null && !mObservers.contains(observer)) {
			mObservers.add(observer);
		}
	}

	@Override
	public void unregisterObserver(UserDirectoryObserver observer) throws UserDirectoryException {
		// Not checked against mRunning, so unregistering still works after stop.
		mObservers.remove(observer);
	}

	@Override
	public Storage retrieveStorage(boolean refresh) throws UserDirectoryException {
		checkRunning();
		if (!refresh) {
			return mLastStorage;
		}
		UserDirectoryRetCode code = UserDirectoryRetCode.NO_ERROR;
		try {
			Map<SyncConfigKey, Object> params = mSyncLauncher.getSyncParameters();
			String url = (String) params.get(SyncConfigKey.SERVER_URL);
			// A missing address throws before any request, and observers are not told.
			if (url == null) {
				throw new UserDirectoryException("No sync server address");
			}
			JSONObject counts = new SyncServerClient(url).getStorage();
			Storage storage = new Storage();
			// optLong yields 0 for a count the server omits; no CONTACT_NO_ACCOUNT entry is filled
			// here.
			storage._datas.add(new Storage.Data(Storage.Type.CONTACT, counts.optLong("contacts")));
			storage._datas.add(new Storage.Data(Storage.Type.EVENT, counts.optLong("events")));
			mLastStorage = storage;
		} catch (SyncException e) {
			// A failure to read the launcher parameters becomes a UserDirectoryException with the
			// same message, and observers are not told.
			throw new UserDirectoryException(e.getMessage());
		} catch (IOException | SyncServerClient.ServerException e) {
			Log.w(CoreConfig.LOG_TAG, TAG + "retrieveStorage: " + e);
			// The cache is left as it was, so observers receive the previous storage with this
			// code.
			code = UserDirectoryRetCode.COMMUNICATION_ERROR;
		}
		Map<UserStateKey, Object> details = new EnumMap<UserStateKey, Object>(UserStateKey.class);
		details.put(UserStateKey.ERROR_CODE, code);
		details.put(UserStateKey.STORAGE, mLastStorage);
		// Observers run on the calling thread and share one details map.
		for (UserDirectoryObserver observer : mObservers) {
			observer.onUserState(UserState.RETRIEVE_STORAGE, details);
		}
		return mLastStorage;
	}

	/** Stops the service; later calls fail. */
	public void stop() {
		mRunning = false;
		mObservers.clear();
	}

	private void checkRunning() throws UserDirectoryException {
		if (!mRunning) {
			throw new UserDirectoryException("The user directory service is stopped");
		}
	}
}
