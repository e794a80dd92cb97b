/*
 * Declares the shared SDK services that components read instead of building their own: one getter
 * per service, plus close, a way to replace the preferences, an environment check and a
 * default-repository test. CloudSDKShareObjectImpl implements it and keeps a single static
 * instance.
 */
package com.minonia.cloudsdk.impl.api;

import com.minonia.cloudsdk.api.CloudSDKException;
import com.minonia.cloudsdk.api.IPDPreferences;
import com.minonia.cloudsdk.impl.authentication.atp.AuthenticationStorage;
import com.minonia.cloudsdk.impl.configuration.Client;
import com.minonia.cloudsdk.impl.configuration.DebugProperties;
import com.minonia.cloudsdk.impl.pdstorage.cloudshare.api.db.provider.CsDbSchema;
import com.minonia.cloudsdk.impl.pdstorage.media.dv.sync.VaultCache;
import com.minonia.cloudsdk.impl.pdstorage.media.dv.sync.VaultSyncManager;
import com.minonia.cloudsdk.impl.pdstorage.media.dv.sync.provider.VaultContract;
import com.minonia.cloudsdk.impl.pdstorage.media.dv.sync.provider.VaultDatabase;
import com.minonia.cloudsdk.utils.Converter;
import com.minonia.cloudsdk.utils.OfflineModeManager;
import com.minonia.cloudsdk.utils.PreferenceManager;
import com.minonia.cloudsdk.utils.PreferencesEndPoint;
import com.minonia.cloudsdk.utils.WifiStatusProvider;
import com.minonia.cloudsdk.utils.transport.http.ConnectionClient;
import com.minonia.cloudsdk.utils.transport.http.ConnectionClientFactoryImpl;
import com.minonia.cloudsdk.utils.transport.http.HttpRequest;
import com.minonia.cloudsdk.utils.transport.http.HttpRequestHelper;
import com.minonia.storage.DataStorage;
import com.minonia.storage.Storage;
import com.minonia.storage.configuration.DeviceProperties;
import com.minonia.storage.file.manager.LocalFileManagerImpl;
import com.minonia.util.Log;

public interface ICloudSDKShareObject {

	/**
	 * In CloudSDKShareObjectImpl this closes maintenance mode and vault sync and clears the shared
	 * static instance, after which a new one must be created.
	 */
	public abstract void close();

	public abstract DataStorage getDataStorage();

	public abstract DebugProperties getDebugProperties();

	public abstract Client getClient();

	public abstract Converter getConverter();

	public abstract PreferenceManager getPreferenceManager();

	public abstract AuthenticationStorage getAuthenticationStorage();

	public abstract Log getLog();

	public abstract Storage getStorage();

	public abstract LocalFileManagerImpl getLocalFileManagerImpl();

	public abstract WifiStatusProvider getWifiStatusProvider();

	public abstract OfflineModeManager getOfflineModeManager();

	public abstract HttpRequestHelper getHttpRequestHelper();

	public abstract ConnectionClientFactoryImpl getConnectionClientFactoryImpl();

	public abstract PreferencesEndPoint getPreferencesEndPoint();

	/**
	 * CloudSDKShareObjectImpl returns the one client it built, which is also used inside the
	 * object returned by getHttpRequest.
	 */
	public abstract ConnectionClient getConnectionClient();

	public abstract HttpRequest getHttpRequest();

	public abstract VaultContract getVaultContract();

	public abstract VaultDatabase getVaultDatabase();

	/**
	 * The object returned can change after a call to setPDPreferences.
	 */
	public abstract IPDPreferences getPDPreferences();

	/**
	 * CloudSDKShareObjectImpl ignores null, requires its own preferences class and saves the new
	 * object at once.
	 */
	public abstract void setPDPreferences(IPDPreferences prefs);

	public abstract VaultSyncManager getVaultSyncManager();

	public abstract VaultCache getVaultCache();

	public abstract MaintenanceMode getMaintenanceMode();

	/**
	 * Returns the error instead of throwing it, and null means calls may proceed;
	 * CloudSDKKShareObjectImpl returns an error only in maintenance mode.
	 */
	public abstract CloudSDKException checkEnvironment();

	public abstract DeviceProperties getDeviceProperties();

	public abstract CsDbSchema getCsDbSchema();

	/**
	 * True for null, empty or "1", or for a name that matches the configured default repository
	 * ignoring case.
	 */
	boolean isDefaultRepository (String repository);
}
