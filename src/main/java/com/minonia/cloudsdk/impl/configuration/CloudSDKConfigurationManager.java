/*
 * Builds the SDK's configuration objects at construction, taking their dependencies from the
 * shared CloudSDK object. A single Config is placed in a list that is passed to both the updater
 * and the config manager, and ConfigInfoImpl wraps the two. retrieveConfig works on a new thread:
 * it checks the URL and the environment, then stores the endpoint. If loadConfigIfNeeded returns
 * true, it downloads or refreshes the global carrier config before retrieveLocalConfig picks the
 * carrier. retrieveLocalConfig uses the OpCo set through setOpCo; when none is set, it uses the
 * stored OpCo or the first carrier's. Failures reach the callback as ConfigurationException.
 */
package com.minonia.cloudsdk.impl.configuration;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.Display;
import android.view.WindowManager;

import com.minonia.android.cloudsdk.R;
import com.minonia.cloudsdk.api.CloudSDKException;
import com.minonia.cloudsdk.api.configuration.ConfigurationException;
import com.minonia.cloudsdk.api.configuration.IConfigInfo;
import com.minonia.cloudsdk.api.configuration.IConfigurationManager;
import com.minonia.cloudsdk.impl.api.CloudSDKShareObjectImpl;
import com.minonia.cloudsdk.impl.api.ICloudSDKShareObject;
import com.minonia.cloudsdk.impl.authentication.atp.AuthenticationStorage;
import com.minonia.cloudsdk.utils.DeviceDetails;
import com.minonia.cloudsdk.utils.PreferenceManager;
import com.minonia.cloudsdk.utils.Utilities;
import com.minonia.cloudsdk.utils.transport.http.HttpRequestDataFactoryImpl;
import com.minonia.configs.Config;
import com.minonia.configs.carrier.CarrierDetails;
import com.minonia.configs.carrier.CarrierDetails$SelfReg;
import com.minonia.storage.factory.impl.FileFactoryImpl;
import com.minonia.storage.factory.impl.FileInputStreamFactoryImpl;
import com.minonia.util.Log;

import java.util.ArrayList;
import java.util.List;

public class CloudSDKConfigurationManager implements IConfigurationManager {

	@SuppressWarnings("unused")
	private static final String TAG = "CloudSDKConfigurationManager";

	ApiConfigManager mApiConfigManager;
	ApiConfigUpdater mApiConfigUpdater;
	private ConfigInfoImpl mConfigInfoImpl = null;
	ICloudSDKShareObject miCloudSDKShareObject;
	private Context mContext;
	private Config mConfig;
	private Client mClient;
	private DeviceDetails mDeviceDetails;
	private AuthenticationStorage mAuthenticationStorage;
	private PreferenceManager mPreferenceManager;
	/**
	 * Default confirm size in kilobytes: 20 * 1024 = 20480 KB.
	 */
	protected final long CONFIRM_AFTER_MOBILE_UPLOAD_SIZE_KB_DEFAULT = 20 * 1024;
	/**
	 * Default reminder interval in hours, which is 168 hours or seven days.
	 */
	protected final long REMIND_ME_LATER_INTERVAL_DEFAULT_VALUE_HOURS = 168;
	protected final String VIDEO_TRANSCODE_RECIPE_WIDTH_DEFAULT = "480";
	private List<Config> mConfigProvider;
	Log mLog = null;

	/**
	 *  Key mOpCo for ConfigurationManager.
	 */
	private String mOpCo = null;
	public final static String DEFAULT_OPCO_KEY = "default";
	
	/**
	 *
	 * Constructor
	 * @param context
	 */
	public CloudSDKConfigurationManager(Context context) {
		init(context);
	}

	/**
	 * Initializes the configuration manager
	 *
	 * @param context
	 */
	private void init(Context context) {
		// The shared object must come first, because the log, client, storage, converter and
		// preferences below are all taken from it.
		miCloudSDKShareObject = CloudSDKShareObjectImpl.getInstance();

		mLog = miCloudSDKShareObject.getLog();

		mContext = context;		

		mOpCo = null;
		mClient = miCloudSDKShareObject.getClient();
		mDeviceDetails = new DeviceDetails(context, mLog, miCloudSDKShareObject.getDebugProperties());
		mAuthenticationStorage = miCloudSDKShareObject.getAuthenticationStorage();

		mConfig = new Config(mLog, "client_credentials", REMIND_ME_LATER_INTERVAL_DEFAULT_VALUE_HOURS, CONFIRM_AFTER_MOBILE_UPLOAD_SIZE_KB_DEFAULT);
		mConfigProvider = new ArrayList<Config>();
		// The updater and the config manager receive this same list, so both of them work on this
		// one Config.
		mConfigProvider.add(mConfig);
		// initialize ApiConfigUpdater
		mApiConfigUpdater = new ApiConfigUpdater(mLog, context, mConfigProvider, 
														miCloudSDKShareObject.getConverter(),
														miCloudSDKShareObject.getHttpRequest(), 
														new HttpRequestDataFactoryImpl(miCloudSDKShareObject.getConverter()), 
														miCloudSDKShareObject.getDataStorage(), 
														new FileFactoryImpl(), 
														new FileInputStreamFactoryImpl(), 
														miCloudSDKShareObject.getPreferenceManager(), 
														miCloudSDKShareObject.getPreferencesEndPoint(), 
														miCloudSDKShareObject.getDebugProperties());
		
		mApiConfigManager = new ApiConfigManager(context, context.getResources(),
				miCloudSDKShareObject.getDataStorage(), miCloudSDKShareObject.getStorage(), 
				miCloudSDKShareObject.getPreferencesEndPoint(), mLog, 
				mApiConfigUpdater, miCloudSDKShareObject.getConverter(),
				miCloudSDKShareObject.getDebugProperties(), mAuthenticationStorage, 
				(TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE),
				mConfigProvider);
		
		mConfigInfoImpl = new ConfigInfoImpl(mApiConfigManager, mApiConfigUpdater);
		// Runs last because it uses mApiConfigManager, mDeviceDetails and mClient, which are all
		// set above.
		initializeConfiguration();
	}

	public void close() {
	}

	/**
	 * Retrieves the configuration from the given end point on a background thread.
	 *
	 * @param endPointUrl
	 * @param callback
	 */
	@Override
	public void retrieveConfig(final String endPointUrl, final IConfigurationManager.IConfigurationCallback callback) {
		// When mApiConfigManager is null, no thread starts and the callback is never called.
		if (mApiConfigManager != null) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						// With no callback, an invalid parameter is thrown instead of reported. An
						// empty URL and a malformed URL both give INVALID_PARAMETER.
						if (TextUtils.isEmpty(endPointUrl)) {
							if (callback == null) {
								throw new ConfigurationException(CloudSDKException.ErrorCode.INVALID_PARAMETER);
							} else {
								callback.onError(new ConfigurationException(CloudSDKException.ErrorCode.INVALID_PARAMETER));
							}
						} else if (!Utilities.isValidUrl(endPointUrl)) {
							if (callback == null) {
								throw new ConfigurationException(CloudSDKException.ErrorCode.INVALID_PARAMETER);
							} else {
								callback.onError(new ConfigurationException(CloudSDKException.ErrorCode.INVALID_PARAMETER));
							}
						} else {
							// checkEnvironment
							if (miCloudSDKShareObject != null) {
								CloudSDKException exception = miCloudSDKShareObject.checkEnvironment();
								if (exception != null) {
									if (callback == null) {
										throw new ConfigurationException(exception);
									} else {
										callback.onError(new ConfigurationException(exception));
										// Returns right after reporting, so an environment failure
										// never stores the endpoint.
										return;
									}
								}
							}
							
							// The endpoint is saved and made the active address before any
							// configuration is loaded.
							mApiConfigManager.saveSncLocationUri(endPointUrl);
							mApiConfigManager.setSncAddr(endPointUrl);
							
							// When this returns true, the carrier list is first downloaded (no
							// carriers file yet) or refreshed (file present). Otherwise the stored
							// configuration goes straight to retrieveLocalConfig.
							if (mApiConfigManager.loadConfigIfNeeded()) {
								try {
									if (!mApiConfigUpdater.isCarriersFileAvailable()) {
										// no carriers file stored yet, download the global config
										CarrierDetails globalConfig = mApiConfigUpdater.downloadGlobalConfig();
										// A null global config reports ERR_ILLEGAL and ends the
										// request when a callback is given. Without a callback it
										// still falls through to retrieveLocalConfig.
										if (null == globalConfig) {
											if (callback != null) {
												callback.onError(new ConfigurationException(CloudSDKException.ErrorCode.ERR_ILLEGAL));
												return;
											}
										}
									} else {
										// now we have locally stored carriers file
										// check if new one available
										CarrierDetails globalConfig = mApiConfigUpdater.downloadGlobalConfig(false);
										if (null == globalConfig) {
											if (callback != null) {
												callback.onError(new ConfigurationException(CloudSDKException.ErrorCode.ERR_ILLEGAL));
												return;
											}
										}
									}
									retrieveLocalConfig(callback);
								} catch (CloudSDKException e) {
									if (callback != null) {
										callback.onError(new ConfigurationException(CloudSDKException.ErrorCode.OPERATION_FAILED));
									}
								}
								
							} else {
								retrieveLocalConfig(callback);
							}
						}
					} catch (CloudSDKException e) {
						if (callback != null) {
							callback.onError(new ConfigurationException(CloudSDKException.ErrorCode.OPERATION_FAILED));
						}
					}
				}
			}).start();
		}
	}

	@Override
	public IConfigInfo retrieveDefaultConfig() {
		return mConfigInfoImpl;
	}

	@Override
	public void setOpCo(String OpCo) {
		// A null or empty value lets retrieveLocalConfig pick the OpCo by itself.
		mOpCo = OpCo;
	}
	
	/**
	 * Retrieves last obtained configuration from OPCO. If no configuration
	 * was stored or any other error occurred onError will be called
	 * and exception will be thrown.
	 */
	public void retrieveLocalConfig(final IConfigurationManager.IConfigurationCallback callback) throws ConfigurationException {
		if (mApiConfigManager != null) {
			if (mApiConfigManager.loadConfigIfNeeded()) {
				
				String opCo = mOpCo;
				// if there is no set OpCo use default OpCo
				if (TextUtils.isEmpty(opCo)) {
					opCo = mApiConfigManager.getOpco();
					
					// check for carriers list
					List<CarrierDetails> carrierDetailsList = mApiConfigManager.getAllCarrierDetails();
			    	if (carrierDetailsList != null && !carrierDetailsList.isEmpty()) {
		    			CarrierDetails carrierDetails = carrierDetailsList.get(0);
		    			if (carrierDetails.getSelfRegistration() != CarrierDetails$SelfReg.NATIVE) {
		    				opCo = carrierDetails.getOpco();
		    			}
				    }	
				}

		    	// An OpCo with no matching carrier ends in INVALID_PARAMETER, and the callback is
		    	// not told here. On a match, the carrier's own OpCo value becomes the carrier
		    	// index, is saved, and the configuration is fetched again.
		    	CarrierDetails carrierDetails = mApiConfigManager.getCarrierDetailsFromOpco(opCo);
				if (carrierDetails != null) {
					String opco = carrierDetails.getOpco();
					mApiConfigManager.setCarrierIndex(opco);
					mApiConfigManager.saveOpco(opco);
					mApiConfigManager.refetchConfig();
				} else {
					throw new ConfigurationException(CloudSDKException.ErrorCode.INVALID_PARAMETER);
				}
			}
			// onSuccess is also called when loadConfigIfNeeded returns false, with the
			// configuration left as it was.
			if (callback != null) {
				callback.onSuccess(mConfigInfoImpl);
			}
		} else {
			if (callback != null) {
				// The callback is told of the failure, and the same error code is also thrown to
				// the caller.
				callback.onError(new ConfigurationException(CloudSDKException.ErrorCode.OPERATION_FAILED));
			}
			throw new ConfigurationException(CloudSDKException.ErrorCode.OPERATION_FAILED);
		}
	}


	public IConfigInfo getConfigInfo() {
		return mConfigInfoImpl;
	}
	
	public ApiConfigManager getApiConfigManager() {
		return mApiConfigManager;
	}
	
	
	public ApiConfigUpdater getApiConfigUpdater() {
		return mApiConfigUpdater;
	}
	
	public void clearConfig() {
		// mApiConfigManager is used here without a null check.
		mApiConfigManager.clear();
		mApiConfigUpdater.deleteAllLocalConfigs();
		// the files are gone: the next retrieveConfig downloads them again and selects the carrier
		mApiConfigUpdater.forceReloadConfig();
	}
	
	
	private void initializeConfiguration() {
		// The application identifier is a string resource formatted with the device id.
		mApiConfigManager.setApplicationIdentifier(mContext.getString(R.string.e, mDeviceDetails.getId()));
		
		int thumbSize = miCloudSDKShareObject.getDeviceProperties().getThumbnailSize();
		// Thumbnails are square, and both sides use the device's thumbnail size.
		mApiConfigManager.setCloudThumbnailWidth(thumbSize);
		mApiConfigManager.setCloudThumbnailHeight(thumbSize);
		
		Display display = ((WindowManager)mContext.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		// The preview size follows the default display's full width and height.
		mApiConfigManager.setCloudPreviewWidth(display.getWidth());
		mApiConfigManager.setCloudPreviewHeight(display.getHeight());
		// The carrier index starts at the default key until retrieveLocalConfig selects a carrier.
		mApiConfigManager.setCarrierIndex(DEFAULT_OPCO_KEY);

		// The user agent from the preferences is set on the Client taken from the shared object,
		// which setPlatformHeaders then adds to requests.
		mClient.setUserAgent(miCloudSDKShareObject.getPDPreferences().getUserAgent());
	}
		
}
