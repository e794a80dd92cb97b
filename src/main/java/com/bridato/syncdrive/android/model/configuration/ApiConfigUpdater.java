package com.bridato.syncdrive.android.model.configuration;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.bridato.syncdrive.android.model.ModelException;
import com.bridato.syncdrive.android.model.R;
import com.bridato.syncdrive.android.model.util.Converter;
import com.bridato.syncdrive.android.model.util.PreferenceManager;
import com.minonia.cloudsdk.api.CloudSDK;
import com.minonia.cloudsdk.api.configuration.ConfigurationException;
import com.minonia.cloudsdk.api.configuration.EConfigInfoKey;
import com.minonia.cloudsdk.api.configuration.IConfigInfo;
import com.minonia.cloudsdk.api.configuration.IConfigurationManager;
import com.minonia.cloudsdk.impl.configuration.CloudSDKConfigurationManager;
import com.minonia.cloudsdk.impl.configuration.DebugProperties;
import com.minonia.configs.Config;
import com.minonia.configs.carrier.CarrierDetails;
import com.minonia.storage.DataStorage;
import com.minonia.storage.factory.FileFactory;
import com.minonia.util.Log;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Provider;
import javax.inject.Singleton;

/**
 * Fetches the configuration through the Cloud SDK configuration manager and keeps the latest
 * IConfigInfo. Registered listeners are notified after each successful fetch.
 */
@Singleton
public class ApiConfigUpdater {

    /**
     * Guarded by its own monitor. Both adding and iterating lock it.
     */
    final List<com.minonia.cloudsdk.impl.configuration.ApiConfigUpdater.SncConfigurationChangeListener> listeners = new ArrayList<com.minonia.cloudsdk.impl.configuration.ApiConfigUpdater.SncConfigurationChangeListener>();
    /**
     * Null until a default or fetched config is available; a failed fetch keeps the last one.
     */
    IConfigInfo configInfo = null;

    /**
     * log
     */
    private final Log log;

    /**
     * context
     */
    private final Context context;

    /**
     * configProvider Provides the {@link Config}
     */
    private final Provider<Config> configProvider;

    /**
     * converter
     */
    private final Converter converter;

    /**
     * Data storage
     */
    private final DataStorage dataStorage;

    /**
     * factory
     */
    private final FileFactory fileFactory;

    /**
     * preferenceManager
     */
    private final PreferenceManager preferenceManager;
    private final DebugProperties debugProperties;

    private boolean localConfigFlag = false;

    /**
     * a flag set when the local config set is beeing downloaded
     */
    private volatile boolean localConfigDownloading = false;

    private IConfigurationManager configurationManager;

    /**
     * Create a new instance of {@link ApiConfigUpdater}.
     *
     * @param context
     *            the {@link Context} leveraged by this service
     *
     * @param configProvider
     *            the {@link Provider} of the {@link Config} to be used
     * @param converter
     * @param dataStorage
     *            the {@link DataStorage} storage
     * @param fileFactory
     *            the {@link FileFactory}
     * @param preferenceManager
     *            to manage user preferences
     */
    @Inject
    public ApiConfigUpdater(Log log, Context context, Provider<Config> configProvider, Converter converter,
            DataStorage dataStorage, FileFactory fileFactory, PreferenceManager preferenceManager,
            DebugProperties debugProperties) {
        this.log = log;
        this.context = context;
        this.configProvider = configProvider;
        this.converter = converter;
        this.dataStorage = dataStorage;
        this.fileFactory = fileFactory;
        this.preferenceManager = preferenceManager;
        this.debugProperties = debugProperties;
        // If the SDK instance or its manager is missing, configurationManager stays null and
        // refreshConfig never fetches. Default-config errors are ignored, which leaves configInfo
        // null.
        if (CloudSDK.getInstance() != null) {
            configurationManager = CloudSDK.getInstance().getConfigurationManager();
            if (configurationManager != null) {
                try {
                    configInfo = configurationManager.retrieveDefaultConfig();
                } catch (ConfigurationException e) {
                }
            }
        }
    }

    /**
     * With isUserConfig, or while no carrier config is loaded, the config is fetched first and the
     * caller blocks until the fetch ends; otherwise the loaded config is used.
     */
    public final synchronized CarrierDetails getCarrierDetails(boolean isUserConfig) {
        if (isUserConfig && configurationManager instanceof CloudSDKConfigurationManager) {
            // the SDK downloads only while its configuration is not loaded: mark it stale
            ((CloudSDKConfigurationManager) configurationManager).getApiConfigUpdater().forceReloadConfig();
        }
        if (isUserConfig || getGlobalConfig() == null) {
            refreshConfig();
        }
        return configInfo != null ? (CarrierDetails) configInfo.getValue(EConfigInfoKey.SNCR_CLOUD_SDK_GLOBAL_CONFIG)
                : null;
    }

    public final synchronized CarrierDetails getCarrierDetails() {
        return getCarrierDetails(false);
    }

    public final synchronized void loadLocalConfig(ApiConfigManager apiConfigManager) throws ModelException {
        downloadLocalConfig(apiConfigManager.getLocalConfigOpCo());
    }

    /**
     * With onlyFromCache and a loaded client config nothing is fetched; otherwise as
     * loadLocalConfig(ApiConfigManager).
     */
    public final synchronized void loadLocalConfig(ApiConfigManager apiConfigManager, boolean onlyFromCache)
            throws ModelException {
        if (!onlyFromCache || !apiConfigManager.isClientEnabled()) {
            downloadLocalConfig(apiConfigManager.getLocalConfigOpCo());
        }
    }

    private synchronized void downloadLocalConfig(String opco) throws ModelException {
        // Rejects an empty or "default" opco before any fetch is attempted.
        if (TextUtils.isEmpty(opco) || "default".equals(opco)) {
            throw new ModelException("err_illegalargument",
                    String.format("Invalid OpCo (%s) - Can not download local config", opco));
        }
        // The flag is cleared only after refreshConfig returns. Meanwhile the fetch is for this
        // opco, not the sdk_opco resource's, which is set back afterwards.
        localConfigDownloading = true;
        if (configurationManager != null) {
            configurationManager.setOpCo(opco);
        }
        refreshConfig();
        if (configurationManager != null) {
            configurationManager.setOpCo(context.getString(R.string.sdk_opco));
        }
        localConfigDownloading = false;
    }

    /**
     * Unsynchronized, so it can be polled while a synchronized download holds this object's lock.
     */
    public final boolean isLocalConfigDownloading() {
        return localConfigDownloading;
    }

    /**
     * If a local config file exists on the sd card.
     *
     * @return True if file exists, false otherwise.
     */
    public final boolean hasLocalConfigFile() {
        return fileFactory.createFile(dataStorage.getClientConfigFilePath()).exists();
    }

    /**
     * Set the location to location URI string.
     *
     * @param locationUri
     *            The Location URI string
     */
    public final void setLocationUri(String locationUri) {
        // A null or empty URI removes the key instead of storing an empty value. commit writes
        // synchronously.
        SharedPreferences settings = context.getSharedPreferences("ch_prefs", Context.MODE_PRIVATE);
        if (TextUtils.isEmpty(locationUri)) {
            settings.edit().remove("location.uri").commit();
        } else {
            settings.edit().putString("location.uri", locationUri).commit();
        }
    }

    /**
     * Set the previous location to location URI string.
     *
     * @param locationUri
     *            The Location URI string
     */
    public final void setPrevLocationUri(String locationUri) {
        SharedPreferences settings = context.getSharedPreferences("ch_prefs", Context.MODE_PRIVATE);
        if (TextUtils.isEmpty(locationUri)) {
            settings.edit().remove("prev_location.uri").commit();
        } else {
            settings.edit().putString("prev_location.uri", locationUri).commit();
        }
    }

    public final void deleteConfigFiles() {
        // Covers all three config paths. Missing files are skipped, and a SecurityException on
        // delete is ignored, so the remaining files are still tried.
        String toDeleteFiles[] = { dataStorage.getSncConfigFilePath(), dataStorage.getClientConfigFilePath(),
                dataStorage.getCarrierConfigFilePath() };
        for (String file : toDeleteFiles) {
            boolean isExisting = fileFactory.createFile(file).exists();

            if (isExisting) {
                try {
                    fileFactory.createFile(file).delete();
                } catch (SecurityException e) {
                }
            }
        }
    }

    public final void addConfigChangeListener(com.minonia.cloudsdk.impl.configuration.ApiConfigUpdater.SncConfigurationChangeListener configListener) {
        synchronized (listeners) {
            listeners.add(configListener);
        }
    }

    public final CarrierDetails getGlobalConfig() {
        return configInfo != null ? (CarrierDetails) configInfo.getValue(EConfigInfoKey.SNCR_CLOUD_SDK_GLOBAL_CONFIG)
                : null;
    }

    public final IConfigInfo getConfigInfo() {
        return configInfo;
    }

    /**
     * True when the config has not been downloaded yet or its last download is a day old or more.
     */
    public final boolean isRefreshRequired() {
        if (getGlobalConfig() == null || !(configurationManager instanceof CloudSDKConfigurationManager)) {
            return true;
        }
        long lastDownload = ((CloudSDKConfigurationManager) configurationManager).getApiConfigManager()
                .readLastConfigDownloadTime();
        return lastDownload < 0 || System.currentTimeMillis() - lastDownload >= 24L * 60 * 60 * 1000;
    }

    /**
     * Blocks the calling thread until the SDK reports success or error. Returns true when the
     * fetch succeeded. The opco resource is applied only when it is non-empty and no local
     * config is downloading.
     */
    public final boolean refreshConfig() {
        // [0] the SDK answered, [1] it answered with success
        final boolean[] outcome = new boolean[2];
        try {
            if (configurationManager != null) {
                final Object o = new Object();
                String opCo = context.getString(R.string.sdk_opco);
                if (!TextUtils.isEmpty(opCo) && !localConfigDownloading) {
                    configurationManager.setOpCo(opCo);
                }
                // The configuration address is the sdk_config_name resource unless the debug
                // properties name another one (sncconfig.url).
                configurationManager.retrieveConfig(debugProperties.getOverrideValue(
                        DebugProperties.SNCCONFIG_ADDRESS_OVERRIDE, context.getString(R.string.sdk_config_name)),
                        new IConfigurationManager.IConfigurationCallback() {

                            @Override
                            public void onSuccess(IConfigInfo info) {
                                // The config is stored before the waiting refreshConfig call is
                                // woken. Listeners are then told that both carrier and client
                                // config changed.
                                configInfo = info;
                                synchronized (o) {
                                    outcome[0] = true;
                                    outcome[1] = true;
                                    o.notify();
                                }
                                synchronized (listeners) {
                                    for (com.minonia.cloudsdk.impl.configuration.ApiConfigUpdater.SncConfigurationChangeListener listener : listeners) {
                                        listener.onConfigChanged(com.minonia.cloudsdk.impl.configuration.ApiConfigUpdater.ConfigChangedType.CARRIER_AND_CLIENT);
                                    }
                                }
                            }

                            @Override
                            public void onError(ConfigurationException ce) {
                                // The last good config stays in place.
                                synchronized (o) {
                                    outcome[0] = true;
                                    o.notify();
                                }
                            }
                        });
                // Block until the callback signals that the configuration request has finished
                synchronized (o) {
                    try {
                        // The SDK answers on its own thread, possibly before this wait starts.
                        // An interrupt ends the wait early.
                        while (!outcome[0]) {
                            o.wait();
                        }
                    } catch (InterruptedException e) {
                        Thread.currentThread().interrupt();
                        e.printStackTrace();
                    }
                }
            }
        } catch(ConfigurationException e) {
        }
    return outcome[1];
    }
}
