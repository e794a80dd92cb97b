package com.minonia.thumbnails;

/**
 * The configuration values the thumbnail cache reads (the carrier and client configuration of the
 * app, as the model's ApiConfigHelper gives them): whether the service may be used, retries and
 * timeout of a download, page and cache sizes, and the size, quality and folder of thumbnails.
 */
public interface ThumbnailConfigHelper {

    String getOpCo();

    boolean isCarrierEnabled();

    boolean isClientEnabled();

    /**
     * @return how many times a failed download may be tried again
     */
    int getMaxRetryCount();

    boolean isFeatureEnabled();

    /**
     * @return timeout of one download, in milliseconds
     */
    int getTimeout();

    void setTimeout(int timeout);

    int getCacheSize();

    int getPageSize();

    /**
     * @return version of the configuration; thumbnails cached under another version are stale
     */
    String getConfigVersion();

    /**
     * @return edge of a cloud thumbnail, in pixels
     */
    int getThumbnailSize();

    /**
     * @return quality (0-100) thumbnails are stored on disk with
     */
    int getThumbnailQuality();

    /**
     * @return the local folder the thumbnail cache keeps its files in
     */
    String getThumbnailPath();

    void clearConfig();
}
