/*
 * Builds one set of shared SDK services in the constructor (logging, device and file storage,
 * preferences, authentication, network status, HTTP, vault cache and sync, and the shared-content
 * schema), wiring each to ones built before it, and hands them out through getters. createInstance
 * stores a single static instance made from the application context, and getInstance returns it
 * until close clears it. Nearly every service is fixed at construction; only the preferences
 * object can be replaced, and the configuration manager is built on first use.
 */
package com.minonia.cloudsdk.impl.api;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.minonia.cloudsdk.api.CloudSDKException;
import com.minonia.cloudsdk.api.CloudSDKException.ErrorCode;
import com.minonia.cloudsdk.api.IPDPreferences;
import com.minonia.cloudsdk.impl.authentication.atp.AuthenticationStorage;
import com.minonia.cloudsdk.impl.configuration.Client;
import com.minonia.cloudsdk.impl.configuration.CloudSDKConfigurationManager;
import com.minonia.cloudsdk.impl.configuration.DebugProperties;
import com.minonia.cloudsdk.impl.pdstorage.cloudshare.api.db.provider.CsDbSchema;
import com.minonia.cloudsdk.impl.pdstorage.media.dv.sync.VaultCache;
import com.minonia.cloudsdk.impl.pdstorage.media.dv.sync.VaultSyncManager;
import com.minonia.cloudsdk.impl.pdstorage.media.dv.sync.provider.VaultContract;
import com.minonia.cloudsdk.impl.pdstorage.media.dv.sync.provider.VaultContract$File;
import com.minonia.cloudsdk.impl.pdstorage.media.dv.sync.provider.VaultContract$Repository;
import com.minonia.cloudsdk.impl.pdstorage.media.dv.sync.provider.VaultDatabase;
import com.minonia.cloudsdk.utils.Converter;
import com.minonia.cloudsdk.utils.OfflineModeManager;
import com.minonia.cloudsdk.utils.PackageNameHelper;
import com.minonia.cloudsdk.utils.PreferenceManager;
import com.minonia.cloudsdk.utils.PreferencesEndPoint;
import com.minonia.cloudsdk.utils.PreferencesEndPointImpl;
import com.minonia.cloudsdk.utils.WifiStatusProvider;
import com.minonia.cloudsdk.utils.transport.http.ConnectionClient;
import com.minonia.cloudsdk.utils.transport.http.ConnectionClientFactoryImpl;
import com.minonia.cloudsdk.utils.transport.http.HttpRequest;
import com.minonia.cloudsdk.utils.transport.http.HttpRequestHelper;
import com.minonia.storage.DataStorage;
import com.minonia.storage.HandsetStorageHandler;
import com.minonia.storage.Storage;
import com.minonia.storage.configuration.DeviceProperties;
import com.minonia.storage.configuration.DevicePropertiesImpl;
import com.minonia.storage.factory.impl.CustomFileInputStreamFactoryImpl;
import com.minonia.storage.factory.impl.FileFactoryImpl;
import com.minonia.storage.factory.impl.FileInputStreamFactoryImpl;
import com.minonia.storage.factory.impl.FileOutputStreamFactoryImpl;
import com.minonia.storage.factory.impl.RandomAccessFileFactoryImpl;
import com.minonia.storage.factory.impl.StatFsFactoryImpl;
import com.minonia.storage.file.manager.LocalFileManagerImpl;
import com.minonia.storage.io.StreamInputCollection;
import com.minonia.storage.io.StreamOutputCollection;
import com.minonia.storage.io.StreamRandomAccessCollection;
import com.minonia.storage.util.Environment;
import com.minonia.util.Log;

/**
 * Use to share data between all cloud SDK components 
 *
 */
public class CloudSDKShareObjectImpl implements ICloudSDKShareObject {

    /**
     * Serves as the name of the preferences store and is also passed to DebugProperties.
     */
    public static final String NAME = "CloudSDK";

    private static final String TAG = "CloudSDKShareObjectImpl";
    protected static final boolean LOCAL_DEBUG = false;

    /** Static instance of this class */
    private static ICloudSDKShareObject _instance = null;

    // Maintenance mode verification
    private final MaintenanceMode mMaintenanceMode;
    // General
    private final Context mContext;
    private final Log mLog;
    private final Converter mConverter;
    private final Client mClient;

    // Configuration Manager
    private CloudSDKConfigurationManager mConfigurationManager;

    // Application Storage
    private final Storage mStorage;
    private final DeviceProperties mDeviceProperties;

    private final DataStorage mDataStorage;
    private final DebugProperties mDebugProperties;


    private final LocalFileManagerImpl mLocalFileManagerImpl;
    private final PreferenceManager mPreferenceManager;

    //Preferences
    private final PreferencesEndPoint mPreferencesEndPoint;
    /**
     * Not final because setPDPreferences replaces it.
     */
    private PDPreferencesImpl mPDPreferences;

    //Authentication
    private final AuthenticationStorage mAuthenticationStorage;

    // Communication
    private final WifiStatusProvider mWifiStatusProvider;
    private final OfflineModeManager mOfflineModeManager;
    private final HttpRequestHelper mHttpRequestHelper;
    private final ConnectionClientFactoryImpl mConnectionClientFactoryImpl;
    /**
     * Built once from mConnectionClientFactoryImpl; the same client is handed to mHttpRequest and
     * returned by getConnectionClient.
     */
    private final ConnectionClient mConnectionClient;
    private final HttpRequest mHttpRequest;

    //Cache
    private final VaultContract mVaultContract;
    private final VaultDatabase mVaultDatabase;
    private final VaultCache mVaultCache;
    // Vault sync
    private final VaultSyncManager mVaultSyncManager;
    //CsDBSchema
    private final CsDbSchema mCsDbSchema;

    /**
     * Construction order matters because each service receives ones created above it:
     * HttpRequestHelper needs mAuthenticationStorage, which needs mPreferenceManager, and
     * HttpRequest needs nearly everything before it.
     */
    public CloudSDKShareObjectImpl(Context context, Log log) {
        mLog = log;
        mConverter = new Converter(context, mLog);
        
        // The screen layout is read once from the current resource configuration and passed to
        // DevicePropertiesImpl.
        mDeviceProperties = new DevicePropertiesImpl(context, mLog, new Environment(), new StatFsFactoryImpl(),
                context.getResources().getConfiguration().screenLayout, false);

        // Client is built from resources alone and is later shared by PDPreferencesImpl and
        // HttpRequest.
        mClient = new Client(context.getResources());
        //Storage
        mStorage = new Storage(mLog, new HandsetStorageHandler(mLog, context, true, new FileFactoryImpl(), 
        		new Environment()));
        
        mPreferencesEndPoint = new PreferencesEndPointImpl(context, NAME);
        
        // The preferences object reads through the "CloudSDK" endpoint created just above, and
        // MaintenanceMode below is given the same endpoint.
        mPDPreferences = new PDPreferencesImpl(context, mPreferencesEndPoint, mClient);
        mPDPreferences.getDebugLog();
        mMaintenanceMode = new MaintenanceMode(context, mLog, mPreferencesEndPoint);
        // DataStorage wraps mStorage with output and input stream factories and is itself passed
        // to LocalFileManagerImpl below.
        mDataStorage = new DataStorage(log, context, mStorage, new StatFsFactoryImpl(),new FileFactoryImpl(),
	    		new FileOutputStreamFactoryImpl(new StreamOutputCollection()),
	    		new CustomFileInputStreamFactoryImpl(new StreamInputCollection()), "clientconfig", "carrier", "sncconfig");
	
        // DebugProperties takes NAME and mStorage, so mStorage must already exist.
        mDebugProperties = new DebugProperties(context, new FileFactoryImpl(), 
	    		new FileInputStreamFactoryImpl(), NAME, mStorage);
        
        // LocalFileManagerImpl needs both mStorage and mDataStorage, so it follows them.
        mLocalFileManagerImpl = new LocalFileManagerImpl(mLog, mStorage, mDataStorage, new FileOutputStreamFactoryImpl(new StreamOutputCollection()),
	    		new RandomAccessFileFactoryImpl(new StreamRandomAccessCollection()), true);
        
        mPreferenceManager = new PreferenceManager(log, new PackageNameHelper(context), context);
        mAuthenticationStorage = new AuthenticationStorage(context.getResources(), mPreferenceManager, mLog);
        //network
        mWifiStatusProvider = new WifiStatusProvider((WifiManager) context.getSystemService(Context.WIFI_SERVICE),
		    		(ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE),
		    		(TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE),
		    		mLog, context.getContentResolver());
        
        // OfflineModeManager takes mWifiStatusProvider and mPreferenceManager, so it follows both,
        // and it feeds the connection factory and HttpRequest.
        mOfflineModeManager = new OfflineModeManager(context, mWifiStatusProvider, mLog, mPreferenceManager, true);
        
        mHttpRequestHelper = new HttpRequestHelper(mLog, mAuthenticationStorage);
        // The factory combines offline state, debug settings and the request helper;
        // newConnectionClient is called on it only once, just below.
        mConnectionClientFactoryImpl = new ConnectionClientFactoryImpl(mOfflineModeManager, mLog, mDebugProperties, mHttpRequestHelper);
        mConnectionClient = mConnectionClientFactoryImpl.newConnectionClient();
        
        // HttpRequest receives mMaintenanceMode, the same object that checkEnvironment queries.
        mHttpRequest = new HttpRequest(mOfflineModeManager, mLog, mConnectionClient, mConverter, mDebugProperties, mWifiStatusProvider,
			    		mClient, mAuthenticationStorage, mMaintenanceMode, false);
        
        mVaultContract = new VaultContract(context);
        mVaultDatabase = new VaultDatabase(context, mLog);
        
        // VaultSyncManager shares the preferences endpoint and manager with the other services,
        // and close calls its onDestroy.
        mVaultSyncManager = new VaultSyncManager(mLog, context, mPreferencesEndPoint, mPreferenceManager);
        // VaultCache works through the content resolver using repository and file helpers that
        // both wrap mVaultContract.
        mVaultCache = new VaultCache(mLog, context.getContentResolver(), mConverter,
        		new VaultContract$Repository(mVaultContract), new VaultContract$File(mVaultContract));
        
        // CsDbSchema needs only the context and takes none of the services above.
        mCsDbSchema = new CsDbSchema(context);
        
        // mContext is stored last; nothing in this constructor reads it, and
        // getConfigurationManager uses it later.
        mContext = context;
    }

    /**
     * One and only method to create this class.
     * If object was previously instantiated, the same object is used
     * 
     * @param context MANDATORY. Cannot be null.
     * @param log the logger
     * @return the object
     * @throws CloudSDKException
     */
    public static ICloudSDKShareObject createInstance(Context context, Log log) throws CloudSDKException {

        // A null context is rejected even when an instance already exists.
        if (context == null) {
            throw new CloudSDKException(ErrorCode.INVALID_PARAMETER);
        }

        // The application context is preferred so the long-lived singleton does not keep a
        // shorter-lived component such as an activity alive; the given context is used only if
        // getApplicationContext returns null.
        Context appContext = context.getApplicationContext();
        // Once an instance exists, later calls return it and ignore the context and log they pass.
        if (_instance == null) {
        	if (appContext != null) context = appContext;
        	_instance = new CloudSDKShareObjectImpl(context, log);
        }
        return _instance;
    }

    /**
     * Free all resources used by this SDK.
     * After a call to this method, you need to call createInstance
     */
    public void close() {
    	
        try {
            // The guard tests the static field, so after one close a second call on the same
            // object skips the cleanup.
            if (_instance != null) {
                mMaintenanceMode.close();
                // If mMaintenanceMode.close throws, onDestroy is skipped, but the finally block
                // still clears the static instance.
                mVaultSyncManager.onDestroy();
            }
        } finally {
            // From here getInstance returns null until createInstance runs again, even when a
            // part failed to close. Objects already handed out stay referenced by their holders.
            _instance = null;
        }
    }

    /**
     * Returns null before the first createInstance and after close.
     */
    public static ICloudSDKShareObject getInstance() {
        return _instance;
    }
    
    /* (non-Javadoc)
     * @see com.minonia.cloudsdk.impl.api.ICloudSDKShareObject#getDataStorage()
     */
    @Override
    public DataStorage getDataStorage() {
        return mDataStorage;
    }
    
    /* (non-Javadoc)
     * @see com.minonia.cloudsdk.impl.api.ICloudSDKShareObject#getDebugProperties()
     */
    @Override
    public DebugProperties getDebugProperties() {
        return mDebugProperties;
    }
	
    /* (non-Javadoc)
     * @see com.minonia.cloudsdk.impl.api.ICloudSDKShareObject#getClient()
     */
    @Override
    public Client getClient() {
        return mClient;
    }
    
    /* (non-Javadoc)
     * @see com.minonia.cloudsdk.impl.api.ICloudSDKShareObject#getConverter()
     */
    @Override
    public Converter getConverter() {
        return mConverter;
    }
    
    /* (non-Javadoc)
     * @see com.minonia.cloudsdk.impl.api.ICloudSDKShareObject#getPreferenceManager()
     */
    @Override
    public PreferenceManager getPreferenceManager() {
        return mPreferenceManager;
    }
    
    /* (non-Javadoc)
     * @see com.minonia.cloudsdk.impl.api.ICloudSDKShareObject#getAuthenticationStorage()
     */
    @Override
    public AuthenticationStorage getAuthenticationStorage() {
        return mAuthenticationStorage;
    }

	/* (non-Javadoc)
     * @see com.minonia.cloudsdk.impl.api.ICloudSDKShareObject#getLog()
     */
	@Override
	public Log getLog() {
		return mLog;
	}

	/* (non-Javadoc)
     * @see com.minonia.cloudsdk.impl.api.ICloudSDKShareObject#getStorage()
     */
	@Override
	public Storage getStorage() {
		return mStorage;
	}

	/* (non-Javadoc)
     * @see com.minonia.cloudsdk.impl.api.ICloudSDKShareObject#getLocalFileManagerImpl()
     */
	@Override
	public LocalFileManagerImpl getLocalFileManagerImpl() {
		return mLocalFileManagerImpl;
	}

	/* (non-Javadoc)
     * @see com.minonia.cloudsdk.impl.api.ICloudSDKShareObject#getWifiStatusProvider()
     */
	@Override
	public WifiStatusProvider getWifiStatusProvider() {
		return mWifiStatusProvider;
	}

	/* (non-Javadoc)
     * @see com.minonia.cloudsdk.impl.api.ICloudSDKShareObject#getOfflineModeManager()
     */
	@Override
	public OfflineModeManager getOfflineModeManager() {
		return mOfflineModeManager;
	}

	/* (non-Javadoc)
     * @see com.minonia.cloudsdk.impl.api.ICloudSDKShareObject#getHttpRequestHelper()
     */
	@Override
	public HttpRequestHelper getHttpRequestHelper() {
		return mHttpRequestHelper;
	}

	/* (non-Javadoc)
     * @see com.minonia.cloudsdk.impl.api.ICloudSDKShareObject#getConnectionClientFactoryImpl()
     */
	@Override
	public ConnectionClientFactoryImpl getConnectionClientFactoryImpl() {
		return mConnectionClientFactoryImpl;
	}

	/* (non-Javadoc)
     * @see com.minonia.cloudsdk.impl.api.ICloudSDKShareObject#getPreferencesEndPoint()
     */
	@Override
	public PreferencesEndPoint getPreferencesEndPoint() {
		return mPreferencesEndPoint;
	}

	/* (non-Javadoc)
     * @see com.minonia.cloudsdk.impl.api.ICloudSDKShareObject#getConnectionClient()
     */
	@Override
	public ConnectionClient getConnectionClient() {
		return mConnectionClient;
	}

	/* (non-Javadoc)
     * @see com.minonia.cloudsdk.impl.api.ICloudSDKShareObject#getHttpRequest()
     */
	@Override
	public HttpRequest getHttpRequest() {
		// Wired in the constructor with the shared connection client, maintenance mode and
		// authentication storage.
		return mHttpRequest;
	}

	/* (non-Javadoc)
     * @see com.minonia.cloudsdk.impl.api.ICloudSDKShareObject#getVaultContract()
     */
	@Override
	public VaultContract getVaultContract() {
		return mVaultContract;
	}

	/* (non-Javadoc)
     * @see com.minonia.cloudsdk.impl.api.ICloudSDKShareObject#getVaultDatabase()
     */
	@Override
	public VaultDatabase getVaultDatabase() {
		return mVaultDatabase;
	}

	/* (non-Javadoc)
     * @see com.minonia.cloudsdk.impl.api.ICloudSDKShareObject#getPDPreferences()
     */
	@Override
	public IPDPreferences getPDPreferences() {
		// Returns the current preferences, which setPDPreferences may have swapped since
		// construction.
		return mPDPreferences;
	}

	/* (non-Javadoc)
     * @see com.minonia.cloudsdk.impl.api.ICloudSDKShareObject#setPDPreferences(com.minonia.cloudsdk.api.IPDPreferences)
     */
	@Override
	public void setPDPreferences(IPDPreferences prefs) {
		// A null argument is ignored and the current preferences stay in place.
		if (prefs != null) {
			// The cast needs a PDPreferencesImpl, and any other implementation throws
			// ClassCastException; the new object is then saved through its own save.
			mPDPreferences = (PDPreferencesImpl)prefs;
			mPDPreferences.getDebugLog();
			mPDPreferences.save();
		}
	}

	/* (non-Javadoc)
     * @see com.minonia.cloudsdk.impl.api.ICloudSDKShareObject#getVaultSyncManager()
     */
	@Override
	public VaultSyncManager getVaultSyncManager() {
		return mVaultSyncManager;
	}

	/* (non-Javadoc)
     * @see com.minonia.cloudsdk.impl.api.ICloudSDKShareObject#getVaultCache()
     */
	@Override
	public VaultCache getVaultCache() {
		return mVaultCache;
	}

	/* (non-Javadoc)
     * @see com.minonia.cloudsdk.impl.api.ICloudSDKShareObject#getMaintenanceMode()
     */
	@Override
    public MaintenanceMode getMaintenanceMode() {
        // The same object was given to HttpRequest in the constructor, so callers and requests
        // share one maintenance instance.
        return mMaintenanceMode;
    }

	/* (non-Javadoc)
     * @see com.minonia.cloudsdk.impl.api.ICloudSDKShareObject#checkEnvironment()
     */
	@Override
    public CloudSDKException checkEnvironment() {
        // The problem is returned rather than thrown; null means no maintenance mode is active.
        CloudSDKException res = null;

        if (mMaintenanceMode != null && mMaintenanceMode.isInMaintenanceMode()) {
            res = new CloudSDKException(ErrorCode.ERR_MAINTENANCE_MODE);
        }
        return res;
    }

	/* (non-Javadoc)
     * @see com.minonia.cloudsdk.impl.api.ICloudSDKShareObject#getDeviceProperties()
     */
	@Override
	public DeviceProperties getDeviceProperties() {
		return mDeviceProperties;
	}

	/* (non-Javadoc)
     * @see com.minonia.cloudsdk.impl.api.ICloudSDKShareObject#getCsDbSchema()
     */
	@Override
	public CsDbSchema getCsDbSchema() {
		return mCsDbSchema;
	}

	/**
	 * Not declared by the interface; it is built lazily on first call from mContext and then
	 * reused, and isDefaultRepository relies on it.
	 */
	public CloudSDKConfigurationManager getConfigurationManager() {
		if(mConfigurationManager == null) {
			mConfigurationManager = new CloudSDKConfigurationManager(mContext);
		}
		return mConfigurationManager;
	}
	
	
	@Override
	public boolean isDefaultRepository (String repository)
	{
		// Null, empty and the literal "1" count as the default without consulting configuration.
		if (TextUtils.isEmpty(repository) || "1".equalsIgnoreCase(repository)) {
			return true;
		}
		// getConfigurationManager never returns null, so only a missing ApiConfigManager yields
		// false here; otherwise the name is compared ignoring case, so "Photos" matches a default
		// of "photos".
		return (getConfigurationManager() != null && getConfigurationManager().getApiConfigManager() != null 
				&& repository.equalsIgnoreCase(getConfigurationManager().getApiConfigManager().getDefaultRepoName()));
	}

}
