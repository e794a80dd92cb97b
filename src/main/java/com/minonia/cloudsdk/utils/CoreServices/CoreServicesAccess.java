package com.minonia.cloudsdk.utils.CoreServices;

import android.content.Context;

import com.vallevel.api.ApiException;
import com.vallevel.api.ApiInstance;
import com.vallevel.api.ApiInstanceKey;
import com.vallevel.api.ApiLauncherFactory;
import com.vallevel.api.contactsimport.ContactsImport;
import com.vallevel.api.pushnotification.PushNotification;
import com.vallevel.api.remoteaccess.RemoteAccess;
import com.vallevel.api.sync.launcher.ServiceObserver;
import com.vallevel.api.sync.launcher.SyncConfigKey;
import com.vallevel.api.sync.launcher.SyncConfigTransferMode;
import com.vallevel.api.sync.launcher.SyncDatabase;
import com.vallevel.api.sync.launcher.SyncDatabaseConfigKey;
import com.vallevel.api.sync.launcher.SyncException;
import com.vallevel.api.sync.launcher.SyncHistoryList;
import com.vallevel.api.sync.launcher.SyncLauncher;
import com.vallevel.api.sync.launcher.SyncProfile;
import com.vallevel.api.sync.launcher.SyncType;
import com.vallevel.api.userdirectory.UserDirectory;
import com.minonia.android.cloudsdk.R;
import com.minonia.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Wraps the CoreServices SDK. connect() starts it and caches the service references once
 * onServiceStarted has fired. onServiceStopped drops them and notifies the registered listeners.
 */
public class CoreServicesAccess implements ServiceObserver {
	
	/**
	 * Listener notified when the CoreServices SDK gets disconnected.
	 */
	public interface CoreServicesSDKListener {
	    /**
	     * Called when the CoreServices SDK is disconnected.
	     */
		void onCoreServicesSDKDisconnected();
	}
	
	static final String TAG = "Nab" + CoreServicesAccess.class.getSimpleName();
	final Log mLog;
	SyncLauncher mSyncLauncher;
	UserDirectory mUserDirectory;
	RemoteAccess mRemoteAccess;
	PushNotification mPushNotification;
	ContactsImport mContactImport;
	
	private ApiInstance mApi = null;
    
    /**
     * Set by onServiceStarted and cleared by onServiceStopped. The connect thread polls it every
     * 200 ms while holding its monitor.
     */
    AtomicBoolean mConnected = new AtomicBoolean(false);
	private List<CoreServicesSDKListener> mCoreServicesSdkListeners;
	private final Context mContext;

	public CoreServicesAccess(Context context, Log log) {
		mContext = context;
		mLog = log;
		mCoreServicesSdkListeners = new ArrayList<CoreServicesSDKListener>();
	}
	
	/**
	 * Register a listener that will get called when the CoreService SDK is
	 * disconnected.
	 * 
	 * @param listener The listener.
	 */
	public void registerListener(CoreServicesSDKListener listener) {
	    // Duplicate registrations are ignored, so each listener is told about a disconnect only
	    // once.
	    if(!mCoreServicesSdkListeners.contains(listener)) {
	        mCoreServicesSdkListeners.add(listener);
	    }
	}
	
	/**
	 * Unregister a listener.
	 * 
	 * @param listener Listener.
	 */
	public void unregisterListener(CoreServicesSDKListener listener) {
	    mCoreServicesSdkListeners.remove(listener);
	}
	
	/**
	 * Create the CoreServices instance which will starts the services.
	 */
	private void createCoreServicesSDKInstance() {
		//
		// Switch off the logs
		//
		try {
			// The application context is used, so the SDK instance does not keep the caller's
			// context. Exceptions are swallowed here; a failed start only shows up as connect
			// reaching its deadline. This object takes the shared instance once (mApi), however
			// many connects overlap.
			if (mApi == null) {
				ApiLauncherFactory.createInstance (mContext.getApplicationContext(), R.xml.b, R.xml.a);
			}
			ApiLauncherFactory.enableLogs(mContext.getApplicationContext(), false);
		}
		catch (ApiException e) {
		}		
	}
	
	/**
	 * Close the CoreServices SDK instance, which will close the services. 
	 */
	private synchronized void closeCoreServicesSDKInstance() {
		try {
			// Closes only when initApp obtained an instance, and gives it back once; the services
			// stop when no other user holds the instance (then onServiceStopped follows).
			if (mApi != null) {
				ApiLauncherFactory.closeInstance(mContext.getApplicationContext(), false);
				mApi = null;
			}
		}
		catch (ApiException e) {
		}		
	}

	/**
	 * Initialization of the CoreServices.
	 */
	private synchronized void initApp() {
		//
		// Make sure the instance is created
		//
		createCoreServicesSDKInstance();
		
		//
		// The following lines attach the callback to the Api Instance
		//
		try {
			// Registering as observer lets onServiceStarted set mConnected, which the connect
			// thread is waiting for.
			mApi = ApiLauncherFactory.getSDKInstance();
			if (mApi != null) {
				mApi.registerServiceObserver(this);
			}
		}
		catch (Exception e) {
		}		
	}
	
	/**
	 * @return The CoreServices User Directory reference
	 */
	final UserDirectory getUserDirectoryInstance() {
		// Returns null instead of throwing when the lookup fails. The other get...Instance methods
		// follow the same rule.
		UserDirectory ud = null;
		try {
			ud = (UserDirectory) ApiLauncherFactory.getInstance(ApiInstanceKey.USER_DIRECTORY);
		} catch (Exception e) {
		}
		return ud;
	}
	
	/**
	 * @return The CoreServices RemoteAccess reference
	 */
	final RemoteAccess getRemoteAccessInstance() {
		RemoteAccess ra = null;
		try {
			ra = (RemoteAccess) ApiLauncherFactory.getInstance(ApiInstanceKey.REMOTE_ACCESS);
		} catch (Exception e) {
		}
		return ra;
	}
	
	/**
	 * @return The CoreServices PushNotification reference
	 */
	final PushNotification getPushNotificationInstance() {
		PushNotification pn = null;
		try {
			pn = (PushNotification) ApiLauncherFactory.getInstance(ApiInstanceKey.PUSH_NOTIFICATION);
		} catch (Exception e) {
		}
		return pn;
	}

	/**
	 * @return The CoreServices ContactImport reference
	 */
	final ContactsImport getContactImportInstance() {
		ContactsImport ci = null;
		try {
			ci = (ContactsImport) ApiLauncherFactory.getInstance(ApiInstanceKey.CONTACTS_IMPORT);
		} catch (Exception e) {
		}
		return ci;
	}
	
	/**
	 * @return The CoreServices Sync reference
	 */
	final SyncLauncher getSynclauncherInstance() {
		SyncLauncher sl = null;
		try {
			sl = (SyncLauncher) ApiLauncherFactory.getInstance(ApiInstanceKey.SYNC);
		} catch (Exception e) {
		}
		return sl;
	}
	
	/**
	 * @return The CoreServices Sync SyncLauncher reference
	 */
	public SyncLauncher getSynclauncher() {
		// Null until connect has succeeded, and null again after onServiceStopped.
		return mSyncLauncher;
	}  
	
	/**
	 * @return The CoreServices User Directory reference
	 */
	public UserDirectory getUserDirectory() {
		return mUserDirectory;
	}
		
	/**
	 * @return The CoreServices RemoteAccess reference
	 */
	public RemoteAccess getRemoteAccess() {
		return mRemoteAccess;
	}
	
	/**
	 * @return The CoreServices PushNotification reference
	 */
	public PushNotification getPushNotification() {
		return mPushNotification;
	}
	
	/**
	 * @return The CoreServices ContactImport reference
	 */
	public ContactsImport getContactImport() {
		return mContactImport;
	}
	
    /**
     * {@inheritDoc}
     */
	@Override
	public void onServiceStarted() {
		mConnected.set(true);
	}
    
    /**
     * {@inheritDoc}
     */
	@Override
	public void onServiceStopped() {
		// Listeners are notified once and then dropped, so they must register again to hear of a
		// later disconnect.
		for(CoreServicesSDKListener listener : mCoreServicesSdkListeners) {
		    listener.onCoreServicesSDKDisconnected();
		}
		mCoreServicesSdkListeners.clear();

        mConnected.set(false);
        
		//
		// Remove all references
		//
		mSyncLauncher = null;
		mUserDirectory = null;
		mRemoteAccess = null;
		mPushNotification = null;
		mContactImport = null;
	        
        //
        // Remove the observer
        //
        try {
			// Clearing mApi also makes a later disconnect skip closeInstance.
			if (mApi != null) {
			    mApi.unregisterServiceObserver(this);
				mApi = null;
			}
		} catch (ApiException e) {
		}
	}
	
	/**
	 * Disconnect the CoreServices SDK
	 */
	public void disconnect() {
		closeCoreServicesSDKInstance();		
	}
	
	/**
	 * Connect and init the CoreServices SDK instance.
	 * 
	 * @param observer Observer is notified when the connection is completed.
	 */
	public void connect(final IOperationObserver observer) {
		// initApp runs on the caller's thread; only the wait for the start event runs on the new
		// thread.
		initApp();
		new Thread(new Runnable() {
			@Override
			public void run() {
				// The CoreServices initialization is an asynchronous process operation. Let us wait until the services are up and running.
				final long delay = 60000; // 1 minute
				// The deadline is 60 s from now. Each check waits at most 200 ms, so a start is
				// noticed within about 200 ms.
				long timeout = System.currentTimeMillis() + delay;
				synchronized(mConnected) {
					while ((timeout - System.currentTimeMillis()) > 0) {						
						if (mConnected.get()) {
							//
							// Just retrieve all relevant references for service usage 
							//
							mSyncLauncher = getSynclauncherInstance();
							mUserDirectory = getUserDirectoryInstance();
							mRemoteAccess = getRemoteAccessInstance();
							mPushNotification = getPushNotificationInstance();
							mContactImport = getContactImportInstance();
							
				            mLog.i(TAG,"Core Service Initialized ");
				            observer.onEnd(new OperationResult(OperationResult.RESULT_SUCCEEDED));
				            return;
						}
						else {
							try {
								// wait releases the monitor. An interrupt is logged and the loop
								// keeps waiting until the deadline.
								mConnected.wait(200);
							} catch (InterruptedException e) {
							    mLog.e(TAG,"Core Service Interrupted while initializing");
							}
						}
					}
				}
				// Reached only when the deadline passes without mConnected becoming true.
				observer.onEnd(new OperationResult(OperationResult.RESULT_FAILED));
			}
		}).start();
	}
	
	/**
	 * Starts a sync of the given database, or resumes the last suspended one.
	 */
	public void startSync(SyncDatabase syncDatabase, SyncProfile syncProfile, String syncExtras, boolean scheduledSync, boolean force, boolean disableWifiOnly, boolean forceResumeSync) throws SyncException {
		StringBuilder sb = new StringBuilder();
		sb.append("startSync : syncDatabase :"); //$NON-NLS-1$
		sb.append(syncDatabase);
		sb.append(" , : "); //$NON-NLS-1$
		sb.append(scheduledSync);
		sb.append(", ");
		sb.append(force);
		// The database is registered with its current configuration before every start or resume.
		final Map<SyncDatabaseConfigKey, Object> parameters = mSyncLauncher.getDataBaseConfiguration(syncDatabase);
		mSyncLauncher.registerDatabase(syncDatabase, parameters);
		SyncHistoryList syncHistoryList = mSyncLauncher.getHistory();
		// A suspended previous sync is resumed, unless forceResumeSync asks for a fresh start.
		if (syncHistoryList != null && syncHistoryList.isLastSyncSuspended() && !forceResumeSync) {
			//Resume the sync
			mSyncLauncher.resumeLastSync();
		}
		else {
			// With disableWifiOnly set and forceResumeSync clear, nothing is started and no
			// exception is raised.
			if (!disableWifiOnly || forceResumeSync) {
				SyncType syncType = scheduledSync ? SyncType.SYNC_TYPE_MODE_SCHEDULED : SyncType.SYNC_TYPE_MODE_MANUAL;
				Map<SyncConfigKey, Object> connectorParameters = mSyncLauncher.getSyncParameters();
				if (force) {
					// The first forced sync saves the previous transfer mode under
					// SYNC_TRANSFER_MODE_AUTO. Later forced syncs keep that saved value rather
					// than overwriting it with ALL.
					if (!connectorParameters.containsKey(SyncConfigKey.SYNC_TRANSFER_MODE_AUTO)) {
						connectorParameters.put(SyncConfigKey.SYNC_TRANSFER_MODE_AUTO, connectorParameters.get(SyncConfigKey.SYNC_TRANSFER_MODE));
					}
					connectorParameters.put(SyncConfigKey.SYNC_TRANSFER_MODE, SyncConfigTransferMode.SYNC_TRANSFER_MODE_ALL);
				}
				else {
					// A normal sync restores the mode saved by an earlier forced sync.
					if (connectorParameters.containsKey(SyncConfigKey.SYNC_TRANSFER_MODE_AUTO)) {
						connectorParameters.put(SyncConfigKey.SYNC_TRANSFER_MODE, connectorParameters.get(SyncConfigKey.SYNC_TRANSFER_MODE_AUTO));
					}
				}
				// Both server URLs are set on every start to the sync address passed in syncExtras.
				connectorParameters.put(SyncConfigKey.SERVER_URL, syncExtras);
				connectorParameters.put(SyncConfigKey.SERVER_WIFI_URL, syncExtras);
				mSyncLauncher.setSyncParameters(connectorParameters);
				mSyncLauncher.startSync(syncProfile, new SyncDatabase[]{syncDatabase}, syncType);
			}
		}		
	}
	

	/**
	 * Requests the pending change count for the given database.
	 */
	public void getPendingCount(SyncDatabase syncDatabase) {
		StringBuilder sb = new StringBuilder();
		sb.append("getPendingCount syncDatabase "); //$NON-NLS-1$
		sb.append(syncDatabase);
		try {
			// Returns nothing to the caller, and a SyncException is swallowed.
			mSyncLauncher.getPendingCount(new SyncDatabase[]{syncDatabase});
		}
		catch (SyncException e) {			
		}
	}
	
}
