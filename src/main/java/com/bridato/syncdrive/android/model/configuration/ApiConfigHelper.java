package com.bridato.syncdrive.android.model.configuration;

import com.bridato.syncdrive.android.model.application.LcidChangeListener;
import com.bridato.syncdrive.android.model.manager.FileCacheManager;
import com.bridato.syncdrive.android.model.manager.ListCacheManager;
import com.minonia.auth.ConfigHelper;
import com.minonia.thumbnails.ThumbnailConfigHelper;
import com.minonia.util.Log;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Singleton facade that exposes ApiConfigManager values through ConfigHelper and
 * ThumbnailConfigHelper, delegating each call.
 */
@Singleton
public class ApiConfigHelper implements ConfigHelper, ThumbnailConfigHelper {

    protected final Log log;

    protected final ApiConfigUpdater apiConfigUpdater;

    protected final ApiConfigManager apiConfigManager;

    @Inject
    public ApiConfigHelper(Log log, LcidChangeListener lcidChangeListener, ApiConfigUpdater apiConfigUpdater,
            ListCacheManager listCacheManager, FileCacheManager fileCacheManager,
            ApiConfigManager apiConfigManager) {
        this.log = log;
        this.apiConfigUpdater = apiConfigUpdater;
        this.apiConfigManager = apiConfigManager;
    }

    @Override
    public final String getOpCo() {
        return apiConfigManager.getOpCo();
    }

    @Override
    public final boolean isCarrierEnabled() {
        return apiConfigManager.isCarrierEnabled();
    }

    @Override
    public final boolean isClientEnabled() {
        return apiConfigManager.isClientEnabled();
    }

    @Override
    public final int getMaxRetryCount() {
        // Takes the larger of the two retry counts, so callers allow enough attempts for either
        // path. For example, 3 and 5 give 5.
        return Math.max(apiConfigManager.getRetryCount(), apiConfigManager.getAlternateRetryCount());
    }

    @Override
    public final boolean isFeatureEnabled() {
        return apiConfigManager.isFeatureEnabled();
    }

    @Override
    public final int getTimeout() {
        return apiConfigManager.getTimeout();
    }

    @Override
    public final void setTimeout(int timeout) {
        apiConfigManager.setTimeout(timeout);
    }

    @Override
    public final int getCacheSize() {
        return apiConfigManager.getCacheSize();
    }

    @Override
    public final int getPageSize() {
        return apiConfigManager.getPageSize();
    }

    @Override
    public final String getConfigVersion() {
        return apiConfigManager.getConfigVersion();
    }

    @Override
    public final int getThumbnailSize() {
        return apiConfigManager.getThumbnailSize();
    }

    @Override
    public final int getThumbnailQuality() {
        return apiConfigManager.getThumbnailQuality();
    }

    @Override
    public final String getThumbnailPath() {
        // Reads getThumbnailConfigPath, a different manager getter from the getThumbnailPath used
        // by PathsConfigHelper.
        return apiConfigManager.getThumbnailConfigPath();
    }

    @Override
    public final void clearConfig() {
        apiConfigManager.clearConfig();
    }
}
