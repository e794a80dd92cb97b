package com.minonia.cloudsdk.utils;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import java.util.List;

/**
 * Contract for caching and loading thumbnails. getValue and loadImage block while they load, so
 * they must run off the UI thread. loadValue returns at once and reports the result through a
 * callback. The cleanup and swap methods work on cached files on disk.
 */
public interface ThumbnailCacheManager {

    /**
     * This is for the share playlist managers to their urls
     */
    String SHARE_PLAYLIST_KEY                        = "share_playlist_key";

    /**
     * This is for alerting the manager how many items are now on the screen, cutting down on unnecessary
     * loading and re-loading
     */
    public void setItemsOnVisibleScreen(int itemsCurrentlyOnScreen);

    /**
     * **Please run this in an AsyncTask
     * 
     * This operation can block the UI, loads the value synchronously
     * 
     * @param key Thumbnail URL or the original object key
     */
    public String getValue(String key);

    /**
     * Removes all the current cached on disk images
     * 
     * @param hardCleanUp Removes Cached Preview and Cache Images Both
     */
    public void cleanUpCurrent(boolean hardCleanUp);

    /**
     * This operation loads in an image Synchronously and should <b>NEVER BE RUN ON THE UI THREAD</b>
     * 
     * @param loadRequest A load request object containing all of the necessary info to load the thumbnail
     */
    public Drawable loadImage(ThumbnailCacheManager$LoadRequest loadRequest);

    /**
     * Returns the thumbnail of a request at once when it is in memory. Otherwise a request that
     * loads in the background is queued and null returned, its listener getting the result later;
     * any other request is loaded on the calling thread and its thumbnail returned (null when the
     * load failed).
     * 
     * @param loadRequest the request to load
     */
    public Drawable load(ThumbnailCacheManager$LoadRequest loadRequest);

    /**
     * Loads a value asynchronously, and handles calling back to update the UI
     * 
     * @param loadRequest the request to load
     */
    public void loadValue(ThumbnailCacheManager$LoadRequest loadRequest);

    /**
     * Method invoked on destroy.
     * 
     * @param clearRemovedItems forces clear removal of pending items
     */
    public void onDestroy(boolean clearRemovedItems);

    public void clearUploadBuffer();

    // ///////////////////All of the resource / normal Resource thumbnail stuff
    /**
     * This is the equivalent of a setTag You can use this to set a fallback image when images fail to load
     * 
     * @param resourceId Id of the image to put in the cache
     * @param bitmapIn Bitmap to put in the cache
     */
    public void cacheBitmapAsResource(int resourceId,
            Bitmap bitmapIn);

    /**
     * Gets a bitmap from a resource id
     * 
     * @param resourceId Resource id for the originally cached image
     * @return Returns a BitMap that is stored.
     */
    public Bitmap loadCachedBitmap(int resourceId);

    /**
     * Marks a resource bitmap as now being garbage collectible
     */
    public void markResourceBitmapRemovable();

    /**
     * Removes old cached files, returns the count of the files successfully
     * removed
     *
     * @param swapFilesHashedKeyToKeep list of files to keep
     * @return delete file count
     */
    int swapOldestCachedThumbnailsWidth(List<String> swapFilesHashedKeyToKeep);

    /**
     * Removes all old request files
     * returns the count of the files successfully
     * removed
     */
    int removeAllOldCachedSwapRequests();

    /**
     * Copies a cached thumbnail for a request to another location in case someone wants
     * to get access to it.
     * 
     * @param request the request whose thumbnail is copied
     */
    void copyThumbnailTo(ThumbnailCacheManager$LoadRequest request);
}
