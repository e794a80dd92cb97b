package com.minonia.thumbnails;

import android.content.Context;

import com.minonia.storage.configuration.DeviceProperties;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Sizes for the thumbnail cache and the screens that show thumbnails: the edge of a list cell,
 * the width of a large preview (from the handset's properties), and how much memory and disk the
 * cache may take.
 */
@Singleton
public class ThumbnailCachingConfig {

    /**
     * Part of the heap the decoded thumbnails may take.
     */
    static final int MEMORY_CACHE_DIVISOR = 8;

    private final DeviceProperties deviceProperties;

    @Inject
    public ThumbnailCachingConfig(DeviceProperties deviceProperties) {
        this.deviceProperties = deviceProperties;
    }

    /**
     * @param dimensionId the dimension resource that sizes the cell a thumbnail is shown in
     * @return the edge in pixels of the (square) thumbnails to load for that cell
     */
    public int getThumbnailSize(Context context, int dimensionId) {
        return context.getResources().getDimensionPixelSize(dimensionId);
    }

    /**
     * @return width in pixels of the large thumbnails (previews) shown across a screen
     */
    public int getThumbnailWidth() {
        return deviceProperties.getThumbnailSize();
    }

    /**
     * @return bytes the decoded thumbnails kept in memory may take
     */
    public int getMemoryCacheSize() {
        return (int) Math.min(Integer.MAX_VALUE, Runtime.getRuntime().maxMemory() / MEMORY_CACHE_DIVISOR);
    }

    /**
     * @return bytes the thumbnails stored on disk may take
     */
    public long getDiskCacheSize() {
        return deviceProperties.getMaxPreviewDataSize();
    }
}
