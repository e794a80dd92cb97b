package com.minonia.cloudsdk.utils;

import android.graphics.drawable.Drawable;

/**
 * Callbacks for one load. onLoadResponse serves pictures, and onLoadMessage delivers a content
 * token for try-photo or share-playlist loads. transformDrawable may replace the drawable before
 * it is delivered.
 */
public interface ThumbnailCacheManager$OnLoadResponseListener {
        /**
         * For Picture
         */

        public void onLoadResponse(ThumbnailCacheManager$LoadRequest loadRequest, final Drawable drawable);

        /**
         * For Try Photo or share playlist
         */

        public void onLoadMessage(ThumbnailCacheManager$LoadRequest loadRequest, final String mContentToken);

        /**
         * For Audio
         */
        public Drawable transformDrawable(Drawable drawable, ThumbnailCacheManager$LoadRequest loadRequest);

        /**
         * When an error occurs when loading the cached photo
         */
        public void onLoadError(ThumbnailCacheManager$LoadRequest loadRequest, Throwable error);
    }
