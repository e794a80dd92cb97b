package com.minonia.cloudsdk.utils;

import android.graphics.drawable.Drawable;

/**
 * Callbacks for one load. The Drawable overload serves pictures, and the String overload delivers
 * a content token for try-photo or share-playlist loads. manipulateOutput may replace the drawable
 * before it is delivered.
 */
public interface ThumbnailCacheManager$OnLoadResponseListener {
        /**
         * For Picture
         */

        public void onLoadResponse(ThumbnailCacheManager$LoadRequest loadRequest, final Drawable drawable);

        /**
         * For Try Photo or share playlist
         */

        public void onLoadResponse(ThumbnailCacheManager$LoadRequest loadRequest, final String mContentToken);

        /**
         * For Audio
         */
        public Drawable manipulateOutput(Drawable drawable, ThumbnailCacheManager$LoadRequest loadRequest);

        /**
         * When an error occurs when loading the cached photo
         */
        public void onLoadError(ThumbnailCacheManager$LoadRequest loadRequest, Throwable error);
    }
