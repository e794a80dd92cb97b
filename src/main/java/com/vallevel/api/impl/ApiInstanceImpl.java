/*
 * Owns the SDK's lifetime. The constructor merges the service and SDK parameters into the sync
 * launcher's defaults; start creates the device service and the SDK services on a single daemon
 * thread; stop tears them down. mServices, guarded by its own monitor, is the shared state: start
 * fills it, getService reads it, and stop empties it and sets mStopped so that a start still
 * queued does nothing. Service observers hear of the start on the SDK thread and of the stop on
 * the caller's thread.
 */
package com.vallevel.api.impl;

import android.content.Context;
import android.util.Log;

import com.vallevel.app.CoreConfig;
import com.vallevel.api.ApiException;
import com.vallevel.api.ApiInstance;
import com.vallevel.api.ApiInstanceKey;
import com.vallevel.api.contactsimport.ContactsImport;
import com.vallevel.api.contactsimport.impl.ContactsImportImpl;
import com.vallevel.api.pushnotification.PushNotification;
import com.vallevel.api.remoteaccess.RemoteAccess;
import com.vallevel.api.sync.launcher.ServiceObserver;
import com.vallevel.api.sync.launcher.SyncException;
import com.vallevel.api.sync.launcher.impl.SyncLauncherImpl;
import com.vallevel.api.userdirectory.impl.UserDirectoryImpl;
import com.vallevel.service.DeviceService;
import com.vallevel.service.DeviceServiceParserConfig;

import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * The running SDK. start() brings up, on the SDK's own thread, the service components of the
 * service configuration and the SDK services (sync launcher, user directory, contacts import,
 * remote access, push notification), then tells the service observers; stop() takes them down.
 */
public class ApiInstanceImpl implements ApiInstance {

	private static final String TAG = "ApiInstanceImpl - ";

	private final Context mContext;
	private final DeviceServiceParserConfig mServiceConfig;
	private final Map<String, String> mDefaults;
	private final ExecutorService mEvents;
	private final List<ServiceObserver> mObservers = new CopyOnWriteArrayList<ServiceObserver>();
	private final Map<ApiInstanceKey, Object> mServices = new EnumMap<ApiInstanceKey, Object>(ApiInstanceKey.class);
	private DeviceService mDeviceService;
	private volatile boolean mStarted;
	private boolean mStopped;

	/**
	 * @param serviceConfig the service configuration
	 * @param sdkConfig the SDK configuration; its parameters are the sync launcher's defaults
	 */
	public ApiInstanceImpl(Context context, DeviceServiceParserConfig serviceConfig, DeviceServiceParserConfig sdkConfig) {
		mContext = context;
		mServiceConfig = serviceConfig;
		// SDK parameters are put after the service ones, so on a shared key the SDK value wins.
		mDefaults = new LinkedHashMap<String, String>(serviceConfig.getParameters());
		mDefaults.putAll(sdkConfig.getParameters());
		// One daemon thread: start's setup, replayed start notices and the launcher's notices run
		// in submission order, and the thread does not keep the process alive.
		mEvents = Executors.newSingleThreadExecutor(new ThreadFactory() {
			@Override
			public Thread newThread(Runnable r) {
				Thread t = new Thread(r, "vallevel-sdk");
				t.setDaemon(true);
				return t;
			}
		});
	}

	/** Starts the services on the SDK's thread. */
	public void start() {
		mEvents.execute(new Runnable() {
			@Override
			public void run() {
				try {
					// Setup and stop exclude each other through this lock; when stop got it first,
					// mStopped is set and nothing is created.
					synchronized (mServices) {
						if (mStopped || mEvents.isShutdown()) {
							return;
						}
						mDeviceService = new DeviceService(mContext, mServiceConfig);
						mDeviceService.start();
						// The launcher gets the SDK executor, so its service notices and
						// refused-start notices run on this same thread.
						SyncLauncherImpl syncLauncher = new SyncLauncherImpl(mContext, mDefaults, mEvents);
						mServices.put(ApiInstanceKey.SYNC, syncLauncher);
						mServices.put(ApiInstanceKey.USER_DIRECTORY, new UserDirectoryImpl(syncLauncher));
						mServices.put(ApiInstanceKey.CONTACTS_IMPORT, new ContactsImportImpl(mContext));
						mServices.put(ApiInstanceKey.REMOTE_ACCESS, new RemoteAccess() {
						});
						mServices.put(ApiInstanceKey.PUSH_NOTIFICATION, new PushNotification() {
						});
						// Set only after every service is in the map, so a late
						// registerServiceObserver replays a start that is complete.
						mStarted = true;
					}
					// Observers are told outside the lock; the copy-on-write list lets them
					// register or unregister during the loop.
					for (ServiceObserver observer : mObservers) {
						observer.onServiceStarted();
					}
				} catch (RuntimeException e) {
					// After a failure mStarted stays false, and any services put before it remain
					// in the map until stop.
					Log.e(CoreConfig.LOG_TAG, TAG + "the services could not start", e);
				}
			}
		});
	}

	/**
	 * Stops the services on the caller's thread, so that the service observers have heard of it
	 * when this returns; with clearData the sync state is forgotten first.
	 */
	public void stop(boolean clearData) {
		SyncLauncherImpl syncLauncher;
		UserDirectoryImpl userDirectory;
		DeviceService deviceService;
		// Under the lock the services are taken out and the map emptied, so getService throws from
		// now on and a queued start sees mStopped.
		synchronized (mServices) {
			mStopped = true;
			deviceService = mDeviceService;
			syncLauncher = (SyncLauncherImpl) mServices.get(ApiInstanceKey.SYNC);
			userDirectory = (UserDirectoryImpl) mServices.get(ApiInstanceKey.USER_DIRECTORY);
			mServices.clear();
		}
		mStarted = false;
		if (syncLauncher != null) {
			// The reset waits, through stopSync(true), up to 30 seconds for a running sync; its
			// failure is only logged, so shutdown goes on.
			if (clearData) {
				try {
					syncLauncher.resetSyncData();
				} catch (SyncException e) {
					Log.w(CoreConfig.LOG_TAG, TAG + "stop: " + e.getMessage());
				}
			}
			// Services stop in reverse order of creation: launcher, user directory, then the
			// device service.
			syncLauncher.stop();
		}
		if (userDirectory != null) {
			userDirectory.stop();
		}
		if (deviceService != null) {
			deviceService.stop();
		}
		for (ServiceObserver observer : mObservers) {
			observer.onServiceStopped();
		}
		// shutdown still runs tasks already queued but accepts no more, and isShutdown then stops
		// registerServiceObserver from replaying a start.
		mObservers.clear();
		mEvents.shutdown();
	}

	/** The running service of the key. */
	public Object getService(ApiInstanceKey key) throws ApiException {
		// Throws before start has filled the map and again after stop.
		synchronized (mServices) {
			Object service = mServices.get(key);
			if (service == null) {
				throw new ApiException("The SDK services are not started");
			}
			return service;
		}
	}

	@Override
	public void registerServiceObserver(final ServiceObserver observer) throws ApiException {
		if (observer == null) {
			throw new ApiException("No observer");
		}
		// An observer registered twice is kept once.
		if (!mObservers.contains(observer)) {
			mObservers.add(observer);
		}
		// An observer registered after start is told at once on the SDK thread; one registered
		// before hears of it from start's own loop.
		if (mStarted && !mEvents.isShutdown()) {
			mEvents.execute(new Runnable() {
				@Override
				public void run() {
					observer.onServiceStarted();
				}
			});
		}
	}

	@Override
	public void unregisterServiceObserver(ServiceObserver observer) throws ApiException {
		mObservers.remove(observer);
	}
}
