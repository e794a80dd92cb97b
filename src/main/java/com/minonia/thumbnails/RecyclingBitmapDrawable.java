package com.minonia.thumbnails;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

/**
 * A thumbnail drawable that counts where its bitmap is in use: in the memory cache and in views.
 * Once it has been shown and is neither cached nor displayed any more, its bitmap is recycled to
 * give the memory back at once; a recycled drawable must not be drawn again.
 */
public class RecyclingBitmapDrawable extends BitmapDrawable {

    private int cacheRefCount = 0;
    private int displayRefCount = 0;
    private boolean hasBeenDisplayed;

    public RecyclingBitmapDrawable(Resources res, Bitmap bitmap) {
        super(res, bitmap);
    }

    /**
     * Told when a view starts (true) or stops (false) showing this drawable.
     */
    public void setIsDisplayed(boolean isDisplayed) {
        synchronized (this) {
            if (isDisplayed) {
                displayRefCount++;
                hasBeenDisplayed = true;
            } else {
                displayRefCount--;
            }
        }
        checkState();
    }

    /**
     * Told when the memory cache takes (true) or drops (false) this drawable.
     */
    public void setIsCached(boolean isCached) {
        synchronized (this) {
            if (isCached) {
                cacheRefCount++;
            } else {
                cacheRefCount--;
            }
        }
        checkState();
    }

    /**
     * @return true when the bitmap is gone, so the drawable can't be drawn
     */
    public synchronized boolean isRecycled() {
        Bitmap bitmap = getBitmap();
        return bitmap == null || bitmap.isRecycled();
    }

    private synchronized void checkState() {
        if (cacheRefCount <= 0 && displayRefCount <= 0 && hasBeenDisplayed && !isRecycled()) {
            getBitmap().recycle();
        }
    }
}
