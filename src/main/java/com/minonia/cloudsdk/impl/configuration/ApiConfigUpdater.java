/*
 * Keeps the SDK's cached configuration in step with a server: a service config is fetched for an
 * operator or for "default", and the carrier list and client settings it links to are downloaded,
 * written to storage and parsed back from those files. downloadGlobalConfig and refreshConfig
 * compare the served version with one kept in preferences, download the linked files only when it
 * is higher or forced, then reload the cache through loadCachedConfigs. Results go into one shared
 * SncConfiguration and the first provider Config, and listeners hear which part changed. A debug
 * switch reads local files instead of using HTTP.
 */
package com.minonia.cloudsdk.impl.configuration;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.minonia.cloudsdk.api.CloudSDKException;
import com.minonia.cloudsdk.api.CloudSDKException.ErrorCode;
import com.minonia.cloudsdk.utils.Converter;
import com.minonia.cloudsdk.utils.PreferenceManager;
import com.minonia.cloudsdk.utils.PreferencesEndPoint;
import com.minonia.cloudsdk.utils.transport.http.HttpRequest;
import com.minonia.cloudsdk.utils.transport.http.HttpRequestData;
import com.minonia.cloudsdk.utils.transport.http.HttpRequestDataFactory;
import com.minonia.cloudsdk.utils.transport.http.HttpResponseData;
import com.minonia.configs.Config;
import com.minonia.configs.carrier.CarrierDetails;
import com.minonia.configs.snc.SncConfig;
import com.minonia.configs.snc.SncConfiguration;
import com.minonia.storage.DataStorage;
import com.minonia.storage.HandsetStorageDetectionReason;
import com.minonia.storage.exceptions.FallbackException;
import com.minonia.storage.factory.FileFactory;
import com.minonia.storage.factory.FileInputStreamFactory;
import com.minonia.storage.io.CustomFileInputStream;
import com.minonia.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.StreamCorruptedException;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.IOUtils;
import org.xmlpull.v1.XmlPullParserException;

public class ApiConfigUpdater {

	/**
	 * Callback that notifyListeners runs on the calling thread after cached or downloaded
	 * configuration has been applied; the type says whether carriers, client settings or both
	 * changed.
	 */
	public static interface SncConfigurationChangeListener {
		void onConfigChanged(ConfigChangedType type);
	}

	/**
	 * Which part of the configuration a change touched: the carrier list, the client settings,
	 * both, or something else.
	 */
	public static enum ConfigChangedType {
		OTHER,
		CLIENT,
		CARRIER,
		CARRIER_AND_CLIENT
	}

	/**
	 * Keys in the private "ch_prefs" preferences file; the current location URI is the base
	 * address for every operator other than "default".
	 */
	private static final String PREV_SNC_LOCATION_URI = "prev_location.uri";
	private static final String SNC_LOCATION_URI = "location.uri";

	private static final String CH_PREF_FILENAME = "ch_prefs";

	/**
	 * Guarded by its own monitor in register and notify; the same listener added twice is called
	 * twice.
	 */
	private final List<SncConfigurationChangeListener> mListeners = new ArrayList<SncConfigurationChangeListener>();
		
	/**
	 * Set only while reloadConfig runs loadCachedConfigs, so a listener that asks for a reload
	 * from inside its callback does not start a nested load.
	 */
	private boolean mLoadingConfig = false;

	private final String LOG_TAG = "ApiConfigUpdater";
	
	private final Context mContext;
	/**
	 * Only the element at index 0 is read; that single Config object is cleared and refilled by
	 * every download and cache load, so its contents reflect whichever parse ran last.
	 */
	private final List<Config> mConfigProvider;
	private final DataStorage mDataStorage;
	private final Converter mConverter;
	private final HttpRequest mHttpRequest;
	private final HttpRequestDataFactory mHttpRequestFactory;
	private final Log mLog;
	private final PreferenceManager mPreferenceManager;

	private final SncConfiguration mSncConfiguration;

	private final FileFactory mFileFactory;

	private final FileInputStreamFactory mFileInputStreamFactory;

	private final String mSearchVersion = "version";
	private final DebugProperties mDebugProperties;

	/**
	 * Base address for the "default" operator; getSncAddr prefers the "sncconfig.url" debug
	 * override over it.
	 */
	private String mSncAddr;

	/**
	 * Set as soon as refreshConfig passes its operator check and before any download, so it stays
	 * true even when that refresh throws; nothing here clears it.
	 */
	private boolean mConfigRefreshStarted = false;

	public ApiConfigUpdater(final Log log, final Context context, final List<Config> configProvider,
			final Converter converter, final HttpRequest httpRequest, final HttpRequestDataFactory httpRequestFactory,
			final DataStorage dataStorage, final FileFactory fileFactory, final FileInputStreamFactory fileInputStreamFactory,
			final PreferenceManager preferenceManager, final PreferencesEndPoint preferencesEndPoint,
			final DebugProperties debugProperties) {
		mLog = log;
		mContext = context;
		mConfigProvider = configProvider;
		mConverter = converter;
		mHttpRequest = httpRequest;
		mHttpRequestFactory = httpRequestFactory;
		mDataStorage = dataStorage;
		mFileFactory = fileFactory;
		mFileInputStreamFactory = fileInputStreamFactory;
		mPreferenceManager = preferenceManager;
		mDebugProperties = debugProperties;

		mSncConfiguration = new SncConfiguration(mLog, preferencesEndPoint.getSharedPreferences(), 20480L, 168L, "480", "default");
	}

	/**
	 * Loads from cache only when the shared configuration is not yet initialized and no load is in
	 * progress; otherwise it returns false without touching anything, as it also does when the
	 * carrier file is missing.
	 */
	private boolean reloadConfig() {
		boolean loaded = false;
		if (!mSncConfiguration.isInitialized() && !mLoadingConfig) {
			mLoadingConfig = true;
			loaded = loadCachedConfigs();
			mLoadingConfig = false;
		}
		return loaded;
	}

	/**
	 * Clearing the flag first lets reloadConfig pass its guard; clearing it again afterwards, even
	 * after a full load set it, means the following reloadConfig call reads the files once more.
	 */
	public boolean forceReloadConfig() {
		mSncConfiguration.setInitialized(false);
		boolean loaded = reloadConfig();
		mSncConfiguration.setInitialized(false);
		return loaded;
	}

	/**
	 * Fetches the "default" service config, retrying once when an invalid or unparseable file
	 * yields null, then downloads the carrier file only when the served version beats the stored
	 * one or forceDownload is set. The stored global version is written only after a non-empty
	 * carrier list was parsed, so a failed or empty download is tried again by the next call.
	 * Either way carriers are reloaded from the cached file and the selected carrier is returned.
	 */
	public synchronized CarrierDetails downloadGlobalConfig(boolean forceDownload) throws CloudSDKException {
		CarrierDetails globalConfig = null;

		SncConfig sncConfig = downloadSNCConfigFile("default");
		if (sncConfig == null) {
			sncConfig = downloadSNCConfigFile("default");
		}

		if (sncConfig != null) {
			int oldVersion = mPreferenceManager.readSNCGlobalVersion();
			int newVersion = mConverter.stringToInt(sncConfig.getVersion());
			// Example: stored 3 and served "4" gives 4 > 3, so the carrier file is downloaded;
			// served "3" without force reuses the cache.
			boolean isOld = (newVersion > oldVersion || forceDownload);

			if (isOld) {
				Config carrierConfig = downloadCarrierFile(sncConfig.getCarriers(), mDataStorage.getCarrierConfigFilePath());
				if (carrierConfig != null && carrierConfig.getCarriers() != null
						&& carrierConfig.getCarriers().size() > 0) {
					mSncConfiguration.setCarriers(carrierConfig.getCarriers());
					// Rereads the just-written carrier file in carriers-only mode, which also
					// resets the carrier index from the current operator.
					loadCachedConfigs(true);
					// -1 from getCarrierIndex() cannot index a list, so the first carrier of the fresh download
					// is returned directly.
					if(mSncConfiguration.getCarrierIndex() == -1){
						globalConfig = carrierConfig.getCarriers().get(0);
					}else{
						globalConfig = getGlobalConfig();
					}

					mPreferenceManager.saveSNCGlobalVersion(newVersion);
				} else {
					throw new CloudSDKException(ErrorCode.ERR_ILLEGAL, "[downloadGlobalConfig] No carrier found in response");
				}
			} else {
				// No newer version, so the cached carrier file is reused; the result is null when
				// the configuration holds no carriers.
				loadCachedConfigs(true);
				globalConfig = getGlobalOrDefaultConfig();
			}
		}else{
			throw new CloudSDKException(ErrorCode.ERR_ILLEGAL, "[downloadGlobalConfig] SNC config is null");
		}
		
		return globalConfig;
	}

	/**
	 * Returns the carrier at the current index, falling back to the first when the index cannot be
	 * used: with two carriers and an index of -1 or 5, get throws and element 0 is returned. Null
	 * only for a missing or empty list.
	 */
	private CarrierDetails getGlobalOrDefaultConfig() {
		List<CarrierDetails> globalOrDefaultDetails = mSncConfiguration.getCarriers();

		if (globalOrDefaultDetails != null && globalOrDefaultDetails.size() > 0) {
			try {
				return globalOrDefaultDetails.get(mSncConfiguration.getCarrierIndex());
			} catch (Exception e) {
				return globalOrDefaultDetails.get(0);
			}
		}
		return null;
	}

	/**
	 * Downloads the global configuration regardless of the stored version.
	 */
	public synchronized CarrierDetails downloadGlobalConfig() throws CloudSDKException {
		return downloadGlobalConfig(true);
	}

	public synchronized void refreshConfig(ApiConfigManager apiConfigManager)
			throws CloudSDKException {
		refreshConfig(apiConfigManager, apiConfigManager.getOpco(), false);
	}

	/**
	 * Same as the three-argument form, using the manager's own operator.
	 */
	public synchronized void refreshConfig(ApiConfigManager moApiConfigManager,
			final boolean refreshIfTimestampOutdated) throws CloudSDKException {
		refreshConfig(moApiConfigManager, moApiConfigManager.getOpco(), refreshIfTimestampOutdated);
	}

	/**
	 * An empty or "default" operator is rejected; the default config goes through
	 * downloadGlobalConfig. After the existence check, the operator's service config is fetched
	 * with one retry on null; when its version is above the threshold or the caller asks
	 * regardless, it is applied, the client settings it names are downloaded and applied, a
	 * broadcast is sent and the version stored. The app version is saved and the cache reloaded
	 * even when nothing was downloaded.
	 */
	public synchronized void refreshConfig(ApiConfigManager moApiConfigManager, String opco,
			final boolean refreshIfTimestampOutdated) throws CloudSDKException {

		if (TextUtils.isEmpty(opco) || "default".equals(opco)) {
			throw new CloudSDKException(ErrorCode.ERR_ILLEGAL, String.format("Invalid OpCo (%s) - Can not download local config", opco));
		}

		mConfigRefreshStarted = true;

		try {
			checkForConfigFileExistance();

			// The debug property "force.config.update.with.version", when set, replaces the stored
			// client version as the bar to beat. Example: stored 7 and served 7 normally skips,
			// but an override of 6 makes 7 > 6 true.
			int targetThreshold = mDebugProperties.getIntegerOverrideValue(
					"force.config.update.with.version",
					mPreferenceManager.readSNCClientVersion());

			SncConfig sncConfig = downloadSNCConfigFile(opco);
			if (sncConfig == null) {
				sncConfig = downloadSNCConfigFile(opco);
			}
			
			if (sncConfig != null) {
				int newVersion = mConverter.stringToInt(sncConfig.getVersion());

				if (refreshIfTimestampOutdated || newVersion > targetThreshold) {
					mSncConfiguration.applySncConfig(sncConfig);

					// With no client settings URL the manager is reset to its defaults instead of
					// downloading.
					if (!TextUtils.isEmpty(mSncConfiguration.getSncConfig().getHandsetConfig())) {
						Config clientSnc = downloadClientConfigurationFile(sncConfig.getHandsetConfig(), mDataStorage.getClientConfigFilePath());
						if (clientSnc != null) {
							setConfig(clientSnc, ConfigChangedType.CARRIER_AND_CLIENT);
						}
					} else {
						moApiConfigManager.setDefault();
					}

					sendBroadcastMinBatteryConfigLevelChanged();

					// Stored only after applying, so an exception from the client download leaves
					// the old version and the next refresh tries again.
					mPreferenceManager.saveSNCClientVersion(newVersion);
				}
			}
		} catch (CloudSDKException e) {
			throw e;
		}

		// Reached only when no exception escaped; the full cache reload re-reads all three files
		// and marks the configuration initialized if it succeeds.
		saveConfigsAppVersion();
		loadCachedConfigs();
	}

	/**
	 * Check if client files are still present if not 
	 * reset the saved client version to force Config download
	 */
	private void checkForConfigFileExistance() {
		try {
			File handsetFile = mFileFactory.createFile(mDataStorage.getClientConfigFilePath());
			// A missing client file resets the stored client version to 0, so any served version
			// above 0 triggers a download in refreshConfig, which reads the version after this
			// check.
			if(!handsetFile.exists()){
				mPreferenceManager.saveSNCClientVersion(0);
			}

			// A missing carrier file triggers a forced global download whose failure is swallowed,
			// so the operator refresh still proceeds; downloadGlobalConfig locks the same monitor
			// refreshConfig already holds, which Java allows.
			if (!isCarriersFileAvailable()) {
				downloadGlobalConfig();
			}
		} catch (CloudSDKException e) {
			// ignored
		}
	}

	private void saveConfigsAppVersion() {
		mPreferenceManager.saveClientConfigAppVersion();
	}

	public boolean isConfigRefreshStarted() {
		return mConfigRefreshStarted;
	}

	/**
	 * Sent on every refresh that passed the version check, whether or not any battery value
	 * changed.
	 */
	private void sendBroadcastMinBatteryConfigLevelChanged() {
		Intent intent = new Intent(
				"com.minonia.cloudsdk.intent.action.MIN_BATTERY_CONFIG_LEVEL_CHANGED");
		mContext.sendBroadcast(intent);
	}

	public SncConfiguration getSncConfiguration() {
		return mSncConfiguration;
	}	

	/**
	 * Builds the address, fetches the file over HTTP or from a local debug file, writes it to the
	 * service config path and parses it back from there. Returns null when the content is
	 * unparseable or fails validation, after deleting the stored file so a later cache load does
	 * not read it; I/O, HTTP status and storage failures throw instead.
	 */
	private SncConfig downloadSNCConfigFile(final String opco) throws CloudSDKException {
		// Resets storage paths first if they look unset, so the write below has a usable target.
		ensurePathsAreSetup();

		String sncAddr = null;
		if ("default".equals(opco)) {
			sncAddr = getSncAddr();
		} else {
			sncAddr = getSncLocationUri();
			if (TextUtils.isEmpty(sncAddr)) {
				throw new CloudSDKException(ErrorCode.ERR_URL,
						"Can not download local SNC config: NabUtil.SNC_LOCATION_URI is empty");
			}
		}

		if (sncAddr != null && !sncAddr.endsWith("/")) {
			sncAddr += "/";
		}

		// Example: base "cfg/snc" becomes "cfg/snc/" and then "cfg/snc/uk" for operator "uk"; a
		// base already ending in "/" is not doubled.
		sncAddr += opco;

		SncConfig sncConfig = new SncConfig(mLog);

		HttpResponseData response = null;
		CustomFileInputStream responseStream = null;

		// The "local.snc.config" debug switch reads the file from a local path derived from the
		// URL instead of the network.
		if (mDebugProperties.getBooleanOverrideValue(
				"local.snc.config",
				false)) {
			// load the config from the path
			try {
				ArrayList<String> stringArray = new ArrayList<String>();
				int missingBytes = mDataStorage.readToBuffer(mFileInputStreamFactory
						.createFileInputStream(urlToFilePath(sncAddr)), stringArray);
				// If the write reports a fallback, storage is re-detected for read/write access in
				// the download folder and the write tried once more; a second fallback becomes
				// ERR_NO_SPACE.
				try {
					mDataStorage.writeBuffer(stringArray, mDataStorage.getSncConfigFilePath(), missingBytes);
				} catch (FallbackException e) {
					mDataStorage.redetectStorage(
							"ApiConfigUpdater",
							HandsetStorageDetectionReason.READ_WRITE_ACCESS,
							mSncConfiguration.getDownloadFolder());
					try {
						mDataStorage.writeBuffer(stringArray, mDataStorage.getSncConfigFilePath(), missingBytes);
					} catch (FallbackException e2) {
						throw new CloudSDKException(
								CloudSDKException.ErrorCode.ERR_NO_SPACE);
					}
				}
				responseStream = mDataStorage
						.openFileInputStream(mDataStorage.getSncConfigFilePath());
				// Parsing reads the stored copy rather than the source stream, so what is parsed
				// is exactly what later cache loads read.
				if (!sncConfig.parseConfig(responseStream)
						|| !sncConfig.isValid()) {
					mFileFactory.createFile(mDataStorage.getSncConfigFilePath()).delete();
					sncConfig = null;
				}
			} catch (IOException e) {
				throw new CloudSDKException(ErrorCode.ERR_IO, e.getMessage(), e);
			} catch (XmlPullParserException e) {
				// an unparseable file is deleted and null tells the caller to retry
				mFileFactory.createFile(mDataStorage.getSncConfigFilePath()).delete();
				sncConfig = null;
			} finally {
				IOUtils.closeQuietly(responseStream);
			}
		} else {
			try {
				HttpRequestData requestData = mHttpRequestFactory.newHttpRequestData(sncAddr);

				// Operator requests carry a "version" variable set to 0; the "default" request
				// carries none.
				if (!"default".equals(opco)) {
					requestData.addVar(getSearchSncConfigVersion(), Integer.valueOf(0));
				}

				mHttpRequest.setRemoveHeader(true);
				requestData.removeHeader("Authorization");
				requestData.removeHeader("Accept-encoding");

				response = mHttpRequest.get(requestData);

				// Any status other than 200 throws before anything is written, leaving the
				// previously stored file untouched.
				if (response.getResponseCode() != HttpURLConnection.HTTP_OK) {
					throw new CloudSDKException(ErrorCode.ERR_HTTP_CODE,
							response.getResponseCode(), response.getResponseReasonPhrase());
				}
				ArrayList<String> stringArray = new ArrayList<String>();
				int missingBytes = mDataStorage.readToBuffer(response.getInputStream(), stringArray);
				// Same one-retry storage re-detection as in the local branch.
				try {
					mDataStorage.writeBuffer(stringArray, mDataStorage.getSncConfigFilePath(), missingBytes);
				} catch (FallbackException e) {
					mDataStorage.redetectStorage(
							"ApiConfigUpdater",
							HandsetStorageDetectionReason.READ_WRITE_ACCESS,
							mSncConfiguration.getDownloadFolder());
					try {
						mDataStorage.writeBuffer(stringArray, mDataStorage.getSncConfigFilePath(), missingBytes);
					} catch (FallbackException e2) {
						throw new CloudSDKException(
								CloudSDKException.ErrorCode.ERR_NO_SPACE);
					}
				}
				responseStream = mDataStorage
								.openFileInputStream(mDataStorage.getSncConfigFilePath());
				sncConfig = new SncConfig(mLog);

				if (!sncConfig.parseConfig(responseStream) || !sncConfig.isValid()) {
					new File(mDataStorage.getSncConfigFilePath()).delete();
					sncConfig = null;
				}
			} catch (IOException e) {
				throw new CloudSDKException(ErrorCode.ERR_IO, e.getMessage(), e);
			} catch (XmlPullParserException e) {
				// an unparseable file is deleted and null tells the caller to retry
				new File(mDataStorage.getSncConfigFilePath()).delete();
				sncConfig = null;
			} finally {
				// Both the HTTP response stream and the stored-file stream are closed on every
				// path, including a thrown exception.
				mHttpRequest.closeInputStream(response);
				IOUtils.closeQuietly(responseStream);
			}
		}

		return sncConfig;
	}

	/**
	 * Flattens a URL into a file name by replacing every '/', ':' and '.' with '_', so "a.b/c:d"
	 * becomes "a_b_c_d", then asks the debug properties for its path.
	 */
	private String urlToFilePath(final String url) {
		return mDebugProperties.getPathToFile(url.replaceAll("[/:\\.]", "_"));
	}

	/**
	 * Resets the storage paths in the download folder when the service config path is empty,
	 * contains "null", or is exactly "/sncconfig"; otherwise leaves them alone.
	 */
	private void ensurePathsAreSetup() {
		String path = mDataStorage.getSncConfigFilePath();

		if (TextUtils.isEmpty(path) || path.contains("null")
				|| String.format("/%s", "sncconfig").equals(path)) {
			mDataStorage
					.resetPaths("ApiConfigUpdater", false, mSncConfiguration.getDownloadFolder());
		}
	}

	/**
	 * Same fetch-and-store sequence as downloadSNCConfigFile without parsing: the body is written
	 * to toPath with one storage re-detection retry, and no version variable is added.
	 */
	private void downloadFile(final String url, final String toPath) throws CloudSDKException {
		if (mDebugProperties.getBooleanOverrideValue(
				"local.snc.config",
				false)) {
			try {
				ArrayList<String> stringArray = new ArrayList<String>();
				int missingBytes = mDataStorage.readToBuffer(mFileInputStreamFactory
						.createFileInputStream(urlToFilePath(url)), stringArray);

				try {
					mDataStorage.writeBuffer(stringArray, toPath, missingBytes);
				} catch (FallbackException e) {
					mDataStorage.redetectStorage(
							"ApiConfigUpdater",
							HandsetStorageDetectionReason.READ_WRITE_ACCESS,
							mSncConfiguration.getDownloadFolder());
					try {
						mDataStorage.writeBuffer(stringArray, toPath,
								missingBytes);
					} catch (FallbackException e2) {
						throw new CloudSDKException(
								CloudSDKException.ErrorCode.ERR_NO_SPACE);
					}
				}

			} catch (IOException e) {
				throw new CloudSDKException(ErrorCode.ERR_IO, e.getMessage(), e);
			}
		} else {
			HttpRequestData requestData = mHttpRequestFactory.newHttpRequestData(url);

			HttpResponseData response = null;

			mHttpRequest.setRemoveHeader(true);
			requestData.removeHeader("Authorization");
			requestData.removeHeader("Accept-encoding");

			try {
				response = mHttpRequest.get(requestData);
				if (response.getResponseCode() != HttpURLConnection.HTTP_OK) {
					throw new CloudSDKException(ErrorCode.ERR_HTTP_CODE,
							response.getResponseCode());
				}
				ArrayList<String> stringArray = new ArrayList<String>();
				int missingBytes = mDataStorage.readToBuffer(response.getInputStream(), stringArray);
				try {
					mDataStorage.writeBuffer(stringArray, toPath, missingBytes);
				} catch (FallbackException e) {
					mDataStorage.redetectStorage(
							"ApiConfigUpdater",
							HandsetStorageDetectionReason.READ_WRITE_ACCESS,
							mSncConfiguration.getDownloadFolder());
					try {
						mDataStorage.writeBuffer(stringArray, toPath, missingBytes);
					} catch (FallbackException e2) {
						throw new CloudSDKException(
								CloudSDKException.ErrorCode.ERR_NO_SPACE);
					}
				}
			} catch (IOException e) {
				throw new CloudSDKException(ErrorCode.ERR_IO, e.getMessage(), e);
			} finally {
				mHttpRequest.closeInputStream(response);
			}
		}
	}

	/**
	 * Parses from the carrier path in storage, not from toPath, so callers pass that same path.
	 * The shared Config's carriers are cleared first so entries from an earlier parse don't
	 * accumulate; any failure becomes a CloudSDKException.
	 */
	private Config downloadCarrierFile(final String url, final String toPath) throws CloudSDKException {
		Config config = mConfigProvider.get(0);
		CustomFileInputStream responseStream = null;
		try {
			downloadFile(url, toPath);
			responseStream = mDataStorage
					.openFileInputStream(mDataStorage.getCarrierConfigFilePath());
			config.clearCarriers();
			config.parseCarriers(responseStream);
		} catch (IOException e) {
			throw new CloudSDKException(ErrorCode.ERR_IO, e.getMessage(), e);
		} catch (XmlPullParserException e) {
			throw new CloudSDKException(ErrorCode.ERR_XML, e.getMessage(), e);
		} catch (Exception e) {
			throw new CloudSDKException(ErrorCode.ERR_GENERIC, e.getMessage(), e);
		} finally {
			IOUtils.closeQuietly(responseStream);
		}

		return config;
	}

	/**
	 * Downloads and parses client settings into the same shared Config, clearing its carriers
	 * first; parsing reads the client config path, so callers pass that path as toPath.
	 */
	private Config downloadClientConfigurationFile(final String url, final String toPath) throws CloudSDKException {
		Config config = mConfigProvider.get(0);
		CustomFileInputStream responseStream = null;
		try {
			downloadFile(url, toPath);
			responseStream = mDataStorage
					.openFileInputStream(mDataStorage.getClientConfigFilePath());

			config.clearCarriers();
			config.parseClientConfig(responseStream);
		} catch (IOException e) {
			throw new CloudSDKException(ErrorCode.ERR_IO, e.getMessage(), e);
		} catch (XmlPullParserException e) {
			throw new CloudSDKException(ErrorCode.ERR_XML, e.getMessage(), e);
		} catch (Exception e) {
			throw new CloudSDKException(ErrorCode.ERR_GENERIC, e.getMessage(), e);
		} finally {
			IOUtils.closeQuietly(responseStream);
		}

		return config;
	}

	private boolean fileExists(final String fileName) {
		File file = mFileFactory.createFile(fileName);
		return file.exists();
	}

	/**
	 * The "sncconfig.url" debug override wins over the address set through setSncAddr.
	 */
	public String getSncAddr() {
		return mDebugProperties.getOverrideValue(
				"sncconfig.url", mSncAddr);
	}

	public void setSncAddr(String sncAddress) {
		this.mSncAddr = sncAddress;
	}

	private String getSearchSncConfigVersion() {
		return mSearchVersion;
	}

	/**
	 * Null when no location has been saved, in which case downloadSNCConfigFile refuses operator
	 * downloads.
	 */
	public String getSncLocationUri() {
		SharedPreferences sharedPreferences = mContext.getSharedPreferences(CH_PREF_FILENAME,
				Context.MODE_PRIVATE);
		return sharedPreferences.getString(SNC_LOCATION_URI, null);
	}

	/**
	 * An empty or null URI removes the key rather than storing an empty value; commit writes
	 * synchronously before returning.
	 */
	public void saveSncLocationUri(String locationUri) {
		SharedPreferences sharedPreferences = mContext.getSharedPreferences(CH_PREF_FILENAME,
				Context.MODE_PRIVATE);

		if (TextUtils.isEmpty(locationUri)) {
			sharedPreferences.edit().remove(SNC_LOCATION_URI).commit();
		} else {
			sharedPreferences.edit().putString(SNC_LOCATION_URI, locationUri).commit();
		}
	}

	/**
	 * Same store-or-remove rule, under the previous-location key.
	 */
	public void savePrevSncLocationUri(String locationUri) {
		SharedPreferences sharedPreferences = mContext.getSharedPreferences(CH_PREF_FILENAME,
				Context.MODE_PRIVATE);

		if (TextUtils.isEmpty(locationUri)) {
			sharedPreferences.edit().remove(PREV_SNC_LOCATION_URI).commit();
		} else {
			sharedPreferences.edit().putString(PREV_SNC_LOCATION_URI, locationUri).commit();
		}
	}

	/**
	 * Rebuilds configuration from stored files. In full mode (false) it parses client settings
	 * then carriers, applies both and notifies CARRIER_AND_CLIENT, then applies the stored service
	 * config and marks the configuration initialized. In carriers-only mode (true) it sets just
	 * the carriers, notifies CARRIER and clears the initialized flag. Returns true only when the
	 * carrier file existed and parsed; I/O, parse and security errors are swallowed.
	 */
	public boolean loadCachedConfigs(boolean loadOnlyEssentialConfigJustForTesting) {
		CustomFileInputStream inputStream = null;

		Config apiConfig = null;

		boolean loaded = false;
		try {
			apiConfig = mConfigProvider.get(0);
			// Without a carrier file nothing is parsed here and the result stays false, but a full
			// load still goes on to read the service config.
			if (isCarriersFileAvailable()) {
				if (!loadOnlyEssentialConfigJustForTesting) {
					inputStream = mDataStorage
							.openFileInputStream(mDataStorage.getClientConfigFilePath());
					apiConfig.parseClientConfig(inputStream);
					inputStream.close();
				}

				inputStream = mDataStorage
						.openFileInputStream(mDataStorage.getCarrierConfigFilePath());
				apiConfig.clearCarriers();
				apiConfig.parseCarriers(inputStream);
				inputStream.close();

				if (!loadOnlyEssentialConfigJustForTesting) {
					setConfig(apiConfig, ConfigChangedType.CARRIER_AND_CLIENT);
				} else {
					mSncConfiguration.setCarriers(apiConfig.getCarriers());
					notifyListeners(ConfigChangedType.CARRIER);
				}

				loaded = true;
			} else if (mDataStorage.getSncConfigFilePath() == null) {
				throw new FileNotFoundException();
			}

			// the SNC config is loaded after the carriers, or on its own when no carriers file exists
			if (!loadOnlyEssentialConfigJustForTesting) {
				inputStream = mDataStorage
						.openFileInputStream(mDataStorage.getSncConfigFilePath());
				SncConfig sncConfig = new SncConfig(mLog);
				sncConfig.parseConfig(inputStream);
				inputStream.close();

				mSncConfiguration.applySncConfig(sncConfig);
			}

			// The carrier index is matched against the operator only after carriers and service
			// config are in place; a failure earlier can leave the result true with the
			// initialized flag unchanged.
			mSncConfiguration.setCarrierIndex(mSncConfiguration.getOpco());
			mSncConfiguration.setInitialized(!loadOnlyEssentialConfigJustForTesting);
		} catch (FileNotFoundException e) {
			// ignored
		} catch (StreamCorruptedException e) {
			// ignored
		} catch (IOException e) {
			// ignored
		} catch (SecurityException e) {
			// ignored
		} catch (XmlPullParserException e) {
			// ignored
		} finally {
			IOUtils.closeQuietly(inputStream);
		}
		
		return loaded;
	}

	public boolean isCarriersFileAvailable() {
		File file = mFileFactory.createFile(mDataStorage.getCarrierConfigFilePath());
		return file.exists();
	}

	private boolean loadCachedConfigs() {
		return loadCachedConfigs(false);
	}

	/**
	 * Deletes the client, carrier and service config files where present, ignoring security errors
	 * and the delete result. Stored versions stay as they are; refreshConfig's existence check
	 * resets the client version once the client file is gone, and a missing carrier file makes the
	 * next refresh run a forced global download.
	 */
	public void deleteAllLocalConfigs() {
		String[] filenames = {
				mDataStorage.getClientConfigFilePath(),
				mDataStorage.getCarrierConfigFilePath(),
				mDataStorage.getSncConfigFilePath()
		};
		
		for (String filename : filenames) {
			if (fileExists(filename)) {
				try {
					mFileFactory.createFile(filename).delete();
				} catch (SecurityException e) {
					// ignored
				}
			}
		}
	}

	private void setConfig(Config config, ConfigChangedType type) {
		// Client settings are applied with the MP4 mime type before listeners hear of the change.
		mSncConfiguration.applyClientConfig(config, ApiConfigManager.MIME_TYPE_MP4);

		notifyListeners(type);
	}

	/**
	 * Listeners run on the caller's thread in registration order while the list lock is held, so a
	 * registration from another thread waits until all have been called.
	 */
	private void notifyListeners(ConfigChangedType type) {
		synchronized (mListeners) {
			for (SncConfigurationChangeListener listener : mListeners) {
				listener.onConfigChanged(type);
			}
		}
	}

	public void registerApiConfigManagerChangeListener(SncConfigurationChangeListener listener) {
		synchronized (mListeners) {
			mListeners.add(listener);
		}
	}

	/**
	 * Like getGlobalOrDefaultConfig, but returns null rather than the first carrier when the index
	 * is -1 or out of range.
	 */
	public CarrierDetails getGlobalConfig(){
		List<CarrierDetails> globalDetails = mSncConfiguration.getCarriers();

		if (globalDetails != null && globalDetails.size() > 0) {
			try{
				return globalDetails.get(mSncConfiguration.getCarrierIndex());
			}catch(Exception e){
			}
		}
		return null;
	}
}
