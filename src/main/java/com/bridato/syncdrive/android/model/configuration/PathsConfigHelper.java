/*
 * Answers the storage layer's PathsConfig queries by passing each one straight to the injected
 * ApiConfigManager. Every path and the config version therefore reflect that manager's current
 * values, and nothing is cached here.
 */
package com.bridato.syncdrive.android.model.configuration;

import com.minonia.storage.configuration.PathsConfig;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class PathsConfigHelper implements PathsConfig {

    private ApiConfigManager apiConfigManager;

    @Inject
    public PathsConfigHelper(ApiConfigManager apiConfigManager) {
        this.apiConfigManager = apiConfigManager;
    }

    @Override
    public final String getBackupPath() {
        return apiConfigManager.getBackupPath();
    }

    @Override
    public final String getSyncPath() {
        return apiConfigManager.getSyncPath();
    }

    @Override
    public final String getCachePath() {
        return apiConfigManager.getCachePath();
    }

    @Override
    public final String getTempPath() {
        return apiConfigManager.getTempPath();
    }

    @Override
    public final String getDownloadPath() {
        return apiConfigManager.getDownloadPath();
    }

    @Override
    public final String getUploadPath() {
        return apiConfigManager.getUploadPath();
    }

    @Override
    public final String getThumbnailPath() {
        // Uses the manager's getThumbnailPath, which is a different getter from the
        // getThumbnailConfigPath that ApiConfigHelper returns for thumbnails.
        return apiConfigManager.getThumbnailPath();
    }

    @Override
    public final String getLogPath() {
        return apiConfigManager.getLogPath();
    }

    @Override
    public final String getConfigVersion() {
        // Reads the same manager getter that ApiConfigHelper.getConfigVersion uses.
        return apiConfigManager.getConfigVersion();
    }

    @Override
    public final String getRootPath() {
        return apiConfigManager.getRootPath();
    }
}
