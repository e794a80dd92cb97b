/*
 * Keeps one process-wide SDK object that hands out lazily built, cached managers for
 * configuration, authentication, search, local browsing, storage and sync. createInstance must run
 * before getInstance returns anything but null, and the authentication manager class above reads
 * the authentication manager through getInstance in its constructor, so it depends on that order.
 * Storage, browsable and sync managers are each cached in a map keyed by the data-class key joined
 * with a device or repository name, so repeated requests return the same object. close shuts every
 * cached manager, and closeInstance also closes the shared object and clears the singleton so the
 * next createInstance starts fresh.
 */
package com.minonia.cloudsdk.api;

import android.content.Context;
import android.text.TextUtils;

import com.minonia.cloudsdk.api.authentication.IAuthenticationManager;
import com.minonia.cloudsdk.api.configuration.IConfigurationManager;
import com.minonia.cloudsdk.api.pdbrowsable.IPDBrowsableManager;
import com.minonia.cloudsdk.api.pdsearch.IPDSearchManager;
import com.minonia.cloudsdk.api.pdstorage.IPDStorageManager;
import com.minonia.cloudsdk.api.pdsync.IPDSyncManager;
import com.minonia.cloudsdk.api.pdsync.event.IPDEventItem;
import com.minonia.cloudsdk.api.pdsync.event.IPDEventKey;
import com.minonia.cloudsdk.impl.IPDManagerEx;
import com.minonia.cloudsdk.impl.api.CloudSDKShareObjectImpl;
import com.minonia.cloudsdk.impl.api.ICloudSDKShareObject;
import com.minonia.cloudsdk.impl.api.SDKInfoImpl;
import com.minonia.cloudsdk.impl.authentication.atp.ATPAuthenticationManager;
import com.minonia.cloudsdk.impl.browsable.local.PDLocalAlbumBrowsableManager;
import com.minonia.cloudsdk.impl.browsable.local.PDLocalFolderBrowsableManager;
import com.minonia.cloudsdk.impl.browsable.local.PDLocalGroupspaceBrowsableManager;
import com.minonia.cloudsdk.impl.browsable.local.PDLocalPlaylistBrowsableManager;
import com.minonia.cloudsdk.impl.browsable.local.PDLocalRepositoryBrowsableManager;
import com.minonia.cloudsdk.impl.configuration.CloudSDKConfigurationManager;
import com.minonia.cloudsdk.impl.pdsearch.PDSearchManager;
import com.minonia.cloudsdk.impl.pdstorage.media.PDAlbumStorageManager;
import com.minonia.cloudsdk.impl.pdstorage.media.PDFileSettingsStorageManager;
import com.minonia.cloudsdk.impl.pdstorage.media.PDFileStorageManager;
import com.minonia.cloudsdk.impl.pdstorage.media.PDFolderStorageManager;
import com.minonia.cloudsdk.impl.pdstorage.media.PDGroupspaceStorageManager;
import com.minonia.cloudsdk.impl.pdstorage.media.PDPlaylistStorageManager;
import com.minonia.cloudsdk.impl.pdstorage.media.PDRepositoryStorageManager;
import com.minonia.cloudsdk.impl.pdsync.Event.PDEventSyncManager;
import com.minonia.cloudsdk.impl.pdsync.media.PDMediaSyncManager;
import com.minonia.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Provides access to the global CloudSDK API.
 * It provides the access to the different dataclass manager (for local access or remote Cloud access) 
 * and allows to get the authentication manager of CloudSDK
 */
public class CloudSDK {
    private static final String TAG = "CloudSDK"; 

    protected static final boolean LOCAL_DEBUG = false;
    
    protected Context mContext;
    
    protected IConfigurationManager mConfigurationManager;
 
    protected ISDKInfo mSDKInfo;
    
    protected IAuthenticationManager mAuthenticationManager;
    
    /**
     * Null until createInstance runs and again after closeInstance; getInstance returns it as is.
     */
    private static CloudSDK _instance;    
    
    /**
     * Created together with the first instance; the repository lookups, maintenance mode and
     * preferences all delegate to it.
     */
    private static ICloudSDKShareObject mICloudSDKShareObject;
    
    /**
     * Storage managers keyed by the data-class key alone for the default repository, or by the key
     * followed by the repository name otherwise.
     */
    private final Map<String, IPDStorageManager> mListDataClassPDStorageInstance;
    
    /**
     * Browsable managers keyed by the data-class key followed by the device id, so each pair of
     * data class and device gets its own manager.
     */
    private final Map<String, IPDBrowsableManager> mListDataClassPDStorageManagerLocalInstance;
    
    /**
     * Sync managers keyed the same way as the storage map.
     */
    private final Map<String, IPDSyncManager> mListDataClassPDSyncInstance;
    
    private final Log mLog;
    
    private IPDSearchManager mSearchManager;

    private CloudSDK(Context context, Log log) {
    	mContext = context;
    	mLog = log;
        // The SDK info reports FILE as its only supported data class, although the getters below
        // build managers for more classes.
        mSDKInfo = new SDKInfoImpl();  
        ((SDKInfoImpl)mSDKInfo).setVersion("v0.8");
        List<EDataClassKey> listSupportedDataClass = new ArrayList<EDataClassKey>();
        listSupportedDataClass.add(EDataClassKey.FILE);
        ((SDKInfoImpl)mSDKInfo).setSupportedDataClasses(listSupportedDataClass);
        ((SDKInfoImpl)mSDKInfo).setApplicationIdentifier("CloudSDK");
        mListDataClassPDStorageInstance = new  HashMap<String, IPDStorageManager>();
        mListDataClassPDStorageManagerLocalInstance = new HashMap<String, IPDBrowsableManager>();
        mListDataClassPDSyncInstance = new HashMap<String, IPDSyncManager>();
    }


   /**
    * Create a global singleton instance of the CloudSDK 
    * @param context - a valid context
    * @throws CloudSDKException - if CloudSDK can not be created it will throw CloudSDKException 
    */
    public static CloudSDK createInstance(Context context, Log log) throws CloudSDKException {
    	// A null context is rejected before any state is touched, so a failed call leaves an
    	// existing instance in place.
    	if (context == null) {
    		throw new CloudSDKException(CloudSDKException.ErrorCode.INVALID_PARAMETER);
    	}
    	
        Context applicationContext = context.getApplicationContext();    
        // A later call returns the existing instance unchanged, and the context and log it passes
        // are ignored.
        if (_instance == null)
        {
            // The application context is kept when it exists, so the singleton does not hold the
            // caller's own context; otherwise the given context is used as is.
            if (applicationContext != null) {
                context = applicationContext;
            }
            _instance = new CloudSDK(context, log);
    		mICloudSDKShareObject = CloudSDKShareObjectImpl.createInstance(context, log);
        }
        return _instance;        
    }

    /**
     * Close the current CloudSDK
     */
    public static void closeInstance() throws CloudSDKException {
    	// Calling this when no instance exists does nothing.
    	if (_instance != null)
    	{
    	    // The shared object is closed before the instance's managers; if it throws, the
    	    // instance's own close is skipped, but the finally block still clears the singleton.
    	    try {
    	        if ( mICloudSDKShareObject!=null )
                {
                    mICloudSDKShareObject.close();
                }

                _instance.close();
            } finally {
                // Clearing the field lets the next createInstance build a fresh instance with new
                // manager caches, even when closing a part failed.
                _instance = null;
            }
        }
    }

    /**
     * Return the singleton instance created of the CloudSDK
     * @return the instance of the CloudSDK
     */
    public static CloudSDK getInstance() {
        // Returns null before createInstance and after closeInstance, so callers that chain a
        // getter on it need the instance created first.
        return _instance;
    }
    
    /**
     * Close the current CloudSDK
     */
    public void close(){
    	 // Each cached manager is cast to IPDManagerEx to be closed, so every object put into
    	 // these maps has to implement it.
    	 if (mListDataClassPDStorageInstance != null) {
      		 Iterator<IPDStorageManager> iteratorDataClassPDStorage = mListDataClassPDStorageInstance.values().iterator();
      		 while (iteratorDataClassPDStorage.hasNext()) {
      			((IPDManagerEx)iteratorDataClassPDStorage.next()).close();
      		 }
      	 }
    	 if (mListDataClassPDStorageManagerLocalInstance != null) {
      		 Iterator<IPDBrowsableManager> iteratorDataClassPDStorage = mListDataClassPDStorageManagerLocalInstance.values().iterator();
      		 while (iteratorDataClassPDStorage.hasNext()) {
      			((IPDManagerEx)iteratorDataClassPDStorage.next()).close();
      		 }
      	 }
       	 if (mListDataClassPDSyncInstance != null) {
      		 Iterator<IPDSyncManager> iteratorDataClassPDSync = mListDataClassPDSyncInstance.values().iterator();
      		 while (iteratorDataClassPDSync.hasNext()) {
      			((IPDManagerEx)iteratorDataClassPDSync.next()).close();
      		 }
       	 }
       	 // CloudSdk Specific
       	 if (mConfigurationManager != null ) {
    		 ((CloudSDKConfigurationManager)mConfigurationManager).close();
    	 }
    	 // The configuration and authentication managers are closed last, and only if a getter has
    	 // created them.
    	 if (mAuthenticationManager != null ) {
    		 ((ATPAuthenticationManager)mAuthenticationManager).close();
    	 }
    }
    
    /**
     * Return the ISdkInfo of the CloudSDK. This object allow to 
     * get information of the SDK (such as his version, the supported data classes, etc ...)
     * @return ISdkInfo - the SDK Information object
     * @see ISDKInfo
     */
    public ISDKInfo getSDKInfo() {
        return mSDKInfo;
    }
    
    public boolean isInMaintenanceMode(){
    	// Reports false when no shared object exists rather than failing.
    	if ( mICloudSDKShareObject!= null )
        {
            return mICloudSDKShareObject.getMaintenanceMode().isInMaintenanceMode();
        }
        return false;
    }
    
    /**
     * @return the configuration manager for CloudSDK
     * @see IConfigurationManager
     */
    public IConfigurationManager getConfigurationManager() {
        // Created on the first call and then reused, so every caller shares one configuration
        // manager.
        if (mConfigurationManager == null) {
            mConfigurationManager = new CloudSDKConfigurationManager(mContext);
        }
        return mConfigurationManager;
    }
    
    /**
     * @return the authentication manager for CloudSDK
     * @see IAuthenticationManager
     */
    public IAuthenticationManager getAuthenticationManager() {
        // Created on first use with the stored context; the same object is returned until the
        // instance is closed.
        if (mAuthenticationManager == null)
            mAuthenticationManager = new ATPAuthenticationManager(mContext);
        return mAuthenticationManager;
    }
    
    public IPDBrowsableManager getPDLocalBrowsableManager(String devicemacid,EDataClassKey eDataClassKey) throws CloudSDKException {
        IPDBrowsableManager iPDBrowsableManager = null;
    	// one instance of the manager per dataclass and device
        if (eDataClassKey == null)
        	throw new CloudSDKException(CloudSDKException.ErrorCode.INVALID_PARAMETER);
    	// The key is built with string concatenation, so a null device id becomes the text null
    	// inside the key instead of failing.
    	if (!mListDataClassPDStorageManagerLocalInstance.containsKey(eDataClassKey + devicemacid)) {
    		switch (eDataClassKey) {
    		case FOLDER:
    			PDLocalFolderBrowsableManager localFolderPDManager = new PDLocalFolderBrowsableManager(mContext, devicemacid);
    			mListDataClassPDStorageManagerLocalInstance.put(eDataClassKey + devicemacid, localFolderPDManager);
    			break;
    		case ALBUM:
    			PDLocalAlbumBrowsableManager localAlbumPDManager = new PDLocalAlbumBrowsableManager(mContext, devicemacid);
    			mListDataClassPDStorageManagerLocalInstance.put(eDataClassKey + devicemacid, localAlbumPDManager);
    			break;
    		case PLAYLIST:
    			PDLocalPlaylistBrowsableManager localPlaylistPDManager = new PDLocalPlaylistBrowsableManager(mContext, devicemacid);
    			mListDataClassPDStorageManagerLocalInstance.put(eDataClassKey + devicemacid, localPlaylistPDManager);
    			break;
    		case REPOSITORY:
    			PDLocalRepositoryBrowsableManager localRepositoryPDManager = new PDLocalRepositoryBrowsableManager(mContext, devicemacid);
    			mListDataClassPDStorageManagerLocalInstance.put(eDataClassKey + devicemacid, localRepositoryPDManager);
    			break;
    		case GROUPSPACE:
    			PDLocalGroupspaceBrowsableManager localGroupspacePDManager = new PDLocalGroupspaceBrowsableManager(mContext, devicemacid);
    			mListDataClassPDStorageManagerLocalInstance.put(eDataClassKey + devicemacid, localGroupspacePDManager);
    			break;
			// Data classes without a browsable manager, such as FILE, store nothing, so the lookup
			// below returns null for them.
			default:
				break;
    		}
    	}
		// Reads back from the map in both cases, returning either the just-built manager or the
		// one cached earlier.
		iPDBrowsableManager =  mListDataClassPDStorageManagerLocalInstance.get(eDataClassKey + devicemacid);
    	return iPDBrowsableManager; 
    }
    
    public IPDStorageManager getPDStorageManager(String repositoryname, EDataClassKey eDataClassKey) throws CloudSDKException {
    	// An empty name is turned into null so that empty and missing names take the same default
    	// path.
    	if (TextUtils.isEmpty(repositoryname)) repositoryname = null;

    	IPDStorageManager storageManager  = null;
    	// The default repository, by name too, is the one of the default access info.
    	if (repositoryname == null || mICloudSDKShareObject.isDefaultRepository(repositoryname))
    		storageManager = getPDStorageManagerWithRepo(null, eDataClassKey);
    	else
    		storageManager = getPDStorageManagerWithRepo(repositoryname, eDataClassKey);
    	// For example, an empty name and the name the shared object reports as default both reach
    	// the helper with null and so share one cached manager.
    	return storageManager; 
    }

    private IPDStorageManager getPDStorageManagerWithRepo(String repositoryname, EDataClassKey eDataClassKey) throws CloudSDKException {
        IPDStorageManager iPDStorageManager = null;
    	// one instance of the manager per dataclass and repository
        if (eDataClassKey == null)
        	throw new CloudSDKException(CloudSDKException.ErrorCode.INVALID_PARAMETER);
        
        // The key choice rests only on what the shared object reports for this name: a default
        // repository uses the data-class key alone, so every default request shares one entry.
        boolean isDefaultRepo = mICloudSDKShareObject.isDefaultRepository(repositoryname); 
        String key = isDefaultRepo? "" + eDataClassKey : eDataClassKey + repositoryname;
    	if (!mListDataClassPDStorageInstance.containsKey(key)) {
    		switch (eDataClassKey) {
    		case FOLDER:
    			PDFolderStorageManager fileStorageManager = new PDFolderStorageManager(mContext,repositoryname);
    			mListDataClassPDStorageInstance.put(key, fileStorageManager);
    			break;
    		case ALBUM:
    			PDAlbumStorageManager albumStorage = new PDAlbumStorageManager(mContext,repositoryname);
    			mListDataClassPDStorageInstance.put(key, albumStorage);
    			break;
    		case PLAYLIST:
    			PDPlaylistStorageManager playlistStorage = new PDPlaylistStorageManager(mContext,repositoryname);
    			mListDataClassPDStorageInstance.put(key, playlistStorage);
    			break;
    		// Repository and groupspace managers are built without the repository name, yet they
    		// are still cached once per repository key.
    		case REPOSITORY:
    			PDRepositoryStorageManager repositoryStorage = new PDRepositoryStorageManager(mContext);
    			mListDataClassPDStorageInstance.put(key, repositoryStorage);
    			break;
    		case GROUPSPACE:
    			PDGroupspaceStorageManager groupspaceStorage = new PDGroupspaceStorageManager(mContext);
    			mListDataClassPDStorageInstance.put(key, groupspaceStorage);
    			break;
    		case FILE:
    			PDFileStorageManager fileStorage = new PDFileStorageManager(mContext,repositoryname);
    			mListDataClassPDStorageInstance.put(key, fileStorage);
    			break;
    		case FILE_SETTINGS:
    			PDFileSettingsStorageManager fileSettingStorageManager = new PDFileSettingsStorageManager(mContext, repositoryname);
    			mListDataClassPDStorageInstance.put(key, fileSettingStorageManager);
    			break;
    		// Classes with no storage manager here, for example CALENDAR, leave the map unchanged
    		// and the method returns null.
    		default:
    			break;
    		}
    	}
		iPDStorageManager = mListDataClassPDStorageInstance.get(key);
    	return iPDStorageManager; 
    }
    
    /**
     * Get the ISyncManager for a given repository.
     * @param repositoryname - the repository name (an empty name selects the default repository)
     * @param eDataClassKey the dataClass of the syncManager will synchronize
     * @return IPDSyncManager the SyncManager for the given dataclass .
     * @throws CloudSDKException 
     * @see IPDSyncManager
     */
    public IPDSyncManager getPDSyncManager(String repositoryname, EDataClassKey eDataClassKey) throws CloudSDKException {
        IPDSyncManager iPDSyncManager = null;
        // Unlike the storage getter, a named default repository is not mapped to null here; both
        // branches below pass the same value to the helper.
        if (TextUtils.isEmpty(repositoryname)) repositoryname = null;
    	if (repositoryname == null)
    		iPDSyncManager = getPDSyncManagerWithRepo(null, eDataClassKey);
    	else
    		iPDSyncManager = getPDSyncManagerWithRepo(repositoryname, eDataClassKey);
    	return iPDSyncManager; 
    }
    
    private IPDSyncManager getPDSyncManagerWithRepo(String repositoryname, EDataClassKey eDataClassKey) throws CloudSDKException {
    	// one instance of the manager per dataclass and repository
        IPDSyncManager iPDSyncManager = null;
    	if (eDataClassKey == null)
        	throw new CloudSDKException(CloudSDKException.ErrorCode.INVALID_PARAMETER);
    	
    	// A default repository, whether reached by null or by name, maps to the data-class key
    	// alone, so whichever request creates that entry first decides the repository name its
    	// manager was built with.
    	boolean isDefaultRepo = mICloudSDKShareObject.isDefaultRepository(repositoryname); 
        String key = isDefaultRepo? "" + eDataClassKey : eDataClassKey + repositoryname;
        if (!mListDataClassPDSyncInstance.containsKey(key)) {
    		switch (eDataClassKey) {
    		// Only FILE and CALENDAR have sync managers; any other class yields null.
    		case FILE:
    			PDMediaSyncManager mediaSyncManager = new PDMediaSyncManager(mContext,repositoryname);
    			mListDataClassPDSyncInstance.put(key,mediaSyncManager);
    			break;
    		case CALENDAR:
                PDEventSyncManager<IPDEventKey, IPDEventItem<IPDEventKey>> eventSyncManager = new PDEventSyncManager<IPDEventKey, IPDEventItem<IPDEventKey>>(mContext,repositoryname);
                mListDataClassPDSyncInstance.put(key,eventSyncManager);
                break;
    		default:
    			break;
    		}
    	}
        // Returns the cached manager, which may have been created by an earlier call with an
        // equivalent key.
        iPDSyncManager = mListDataClassPDSyncInstance.get(key);        
    	return iPDSyncManager; 
    }
    
    
    /**
     * @return the Search Manager for CloudSDK
     * @see IPDSearchManager
     */
	public IPDSearchManager getPDSearchManager() 
	{
        // Built once with the stored context and a fixed second argument, then reused until the
        // instance is gone.
        if (mSearchManager == null) {
        	mSearchManager = new PDSearchManager(mContext,"1");
        }
        return mSearchManager;
	}
	
	/**
     * Store this preference
     * @param pdPreferences the preference to store
     */
    public void setPreference(final IPDPreferences pdPreferences)
    {
        // Without a shared object the preference is dropped silently.
        if ( mICloudSDKShareObject!=null )
        {
            mICloudSDKShareObject.setPDPreferences(pdPreferences);
        }
    }
    
    /**
     * Retrieve the current stored preference
     * @return the stored preference
     */
    public IPDPreferences getPreference()
    {
        // Returns null when no shared object exists, the same as when nothing has been stored.
        if ( mICloudSDKShareObject!=null )
        {
            return mICloudSDKShareObject.getPDPreferences();
        }
        return null;
    }
}
