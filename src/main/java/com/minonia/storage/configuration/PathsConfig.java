/*
 * Declares getters for the configured folder paths, each returned as a string, plus a
 * configuration version string; it holds no state or logic itself.
 */
package com.minonia.storage.configuration;

/**
 * The folders the application uses, as configured.
 */
public interface PathsConfig {

    String getBackupPath();

    String getSyncPath();

    String getCachePath();

    String getTempPath();

    String getDownloadPath();

    String getUploadPath();

    String getThumbnailPath();

    String getLogPath();

    String getConfigVersion();

    String getRootPath();
}
