/*
 * Receives the result of one thumbnail load started by GcmNotificationCreator and holds it so the
 * creator can poll for it. The thumbnail cache manager calls back with either a drawable or an
 * error, and either way the done flag is set, which ends the creator's wait loop. A bitmap result
 * is kept, and it is also set as the background of the wearable extender carried in the request's
 * "extender" extra.
 */
package com.bridato.syncdrive.android.ui.gcm;

import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.app.NotificationCompat;

import com.minonia.cloudsdk.utils.ThumbnailCacheManager$LoadRequest;
import com.minonia.cloudsdk.utils.ThumbnailCacheManager$OnLoadResponseListener;

class GcmNotificationCreator$LoadResponseListener implements ThumbnailCacheManager$OnLoadResponseListener {
    /**
     * Set by both the success and the error callback and never reset, so each listener serves
     * exactly one load.
     */
    private boolean loaded;
    private BitmapDrawable bitmapDrawable;
    final GcmNotificationCreator creator;

    public GcmNotificationCreator$LoadResponseListener(final GcmNotificationCreator creator) {
        super();
        this.creator = creator;
    }

    @Override
    public final Drawable transformDrawable(final Drawable drawable, final ThumbnailCacheManager$LoadRequest loadRequest) {
        // Returns the drawable unchanged, so onLoadResponse receives exactly what the cache
        // loaded.
        return drawable;
    }

    @Override
    public final void onLoadResponse(final ThumbnailCacheManager$LoadRequest loadRequest, final Drawable transformedDrawable) {
        // A drawable of any other type leaves the earlier value, normally null, in place, so no
        // background is set.
        if (transformedDrawable instanceof BitmapDrawable) {
            this.bitmapDrawable = (BitmapDrawable)transformedDrawable;
        }
        if (loadRequest.getExtra("extender") instanceof NotificationCompat.WearableExtender) {
            final NotificationCompat.WearableExtender extender = (NotificationCompat.WearableExtender)loadRequest.getExtra("extender");
            if (this.bitmapDrawable != null) {
                extender.setBackground(this.bitmapDrawable.getBitmap());
            }
        }
        this.loaded = true;
    }

    @Override
    public final void onLoadMessage(final ThumbnailCacheManager$LoadRequest loadRequest, final String s) {
    }

    @Override
    public final void onLoadError(final ThumbnailCacheManager$LoadRequest loadRequest, final Throwable t) {
        this.loaded = true;
    }

    public final BitmapDrawable getBitmapDrawable() {
        return bitmapDrawable;
    }

    public final boolean isLoaded() {
        return this.loaded;
    }
}
