package com.bridato.syncdrive.android.model.homescreen.containers;

import android.graphics.drawable.Drawable;

/**
 * Receives a thumbnail's Drawable. asyncLoaded is true when it has just been downloaded and false
 * when it was already held in memory.
 */
public interface Thumbnail$Callback {

    void onThumbnailLoaded(Drawable drawable, boolean asyncLoaded);
}
