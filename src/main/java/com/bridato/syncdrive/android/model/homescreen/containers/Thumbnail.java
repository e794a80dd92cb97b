/*
 * Loads the image for one content token and keeps the first successful result in memory for later
 * requests. load hands back the held image at once; otherwise it pushes a ThumbRun onto a static
 * stack shared by all instances and pops entries until the stack is empty, so the download runs on
 * the calling thread before load returns. downloadThumbnail builds a link from the
 * ApiConfigManager settings, the token, the size and the media type, then asks the cache manager
 * for the image.
 */
package com.bridato.syncdrive.android.model.homescreen.containers;

import android.graphics.drawable.Drawable;

import com.bridato.syncdrive.android.model.configuration.ApiConfigManager;
import com.bridato.syncdrive.android.model.gui.description.dto.ThumbnailLinkBuilderImpl;
import com.bridato.syncdrive.android.model.gui.description.dto.ThumbnailLinkBuilderImpl$MediaType;
import com.minonia.cloudsdk.utils.ThumbnailCacheManager;
import com.minonia.thumbnails.ThumbnailCacheManagerImpl$CloudLoadRequest;
import com.minonia.util.Log;

import java.util.Stack;

public class Thumbnail {

    /**
     * One stack for every Thumbnail; load empties it completely, so a call may also run entries
     * pushed by other callers.
     */
    static final Stack<Thumbnail$ThumbRun> runStack = new Stack();
    private static synchronized Stack<Thumbnail$ThumbRun> getRunStack() {
        return runStack;
    }

    final String tag = Thumbnail.class.getSimpleName();

    final String contentToken;

    /**
     * Requested size in pixels, passed both to the link builder and to the load request; 128 by
     * 128 unless changed.
     */
    int width = 128;
    int height = 128;

    private final ThumbnailLinkBuilderImpl$MediaType mediaType;

    /**
     * Set only after a download returns an image; while it is null, each load call downloads
     * again.
     */
    private Drawable thumbnail = null;

    final ThumbnailCacheManager cacheManager;

    final ApiConfigManager apiConfigManager;

    final Log log;

    public Thumbnail(String contentToken, ThumbnailLinkBuilderImpl$MediaType mediaType, ThumbnailCacheManager cacheManager,
                     ApiConfigManager apiConfigManager, Log log) {
        // The private constructor ignores the drawable argument, so every instance starts with no
        // image held.
        this(null, mediaType, contentToken, cacheManager, apiConfigManager, log);

    }

    private Thumbnail(Drawable thumbnail, ThumbnailLinkBuilderImpl$MediaType mediaType, String contentToken,
                      ThumbnailCacheManager cacheManager, ApiConfigManager apiConfigManager, Log log) {
        this.mediaType = mediaType;
        this.contentToken = contentToken;
        this.cacheManager = cacheManager;
        this.apiConfigManager = apiConfigManager;
        this.log = log;
    }

    public final ThumbnailLinkBuilderImpl$MediaType getMediaType() {
        return mediaType;
    }

    public final void load(Thumbnail$Callback callback) {

        // Without a token there is nothing to fetch, and the callback is never called.
        if (contentToken == null) {
            return;
        }

        if (thumbnail != null) {
            // The second argument is false for an image already held and true after a download.
            callback.onThumbnailLoaded(thumbnail, false);
        } else {
            Thumbnail$ThumbRun runIt = new Thumbnail$ThumbRun(this, callback);
            getRunStack().push(runIt);
            while (!getRunStack().isEmpty()) {
                Thumbnail$ThumbRun run = getRunStack().pop();
                run.run();
            }
        }
    }

    protected final void downloadThumbnail(Thumbnail$Callback callback) {

        if (callback == null) {
            return;
        }
        if (contentToken == null) {
            return;
        }
        ThumbnailCacheManagerImpl$CloudLoadRequest request = ThumbnailCacheManagerImpl$CloudLoadRequest.create(
                log);
        ThumbnailLinkBuilderImpl builder = new ThumbnailLinkBuilderImpl(apiConfigManager.getThumbnailServerUrl(),
                apiConfigManager.getUserUid(), apiConfigManager.getUserToken(), apiConfigManager.getThumbnailPath(),
                apiConfigManager.getThumbnailFormat(), apiConfigManager.getThumbnailQuality(),
                apiConfigManager.getThumbnailVersion(), contentToken,
                width, height, mediaType);
        // The request caches to disk and does not load in the background, and the value returned
        // by cacheManager.load is used directly.
        request.setup(contentToken, null, builder, width, height, null);
        request.setSize(width, height);
        request.setCacheToDisk(true);
        request.setLoadInBackground(false);
        request.putExtra("contentToken", contentToken);
        Drawable response = cacheManager.load(request);
        // A null result leaves the held image unset, and the callback is not called.
        if (response != null) {
            thumbnail = response;
            callback.onThumbnailLoaded(response, true);
        }

    }

    @Override
    public String toString() {

        String info = super.toString() + " contentToken :";

        if (contentToken != null) {
            info += contentToken;
        } else {
            info += contentToken;
        }

        return info;
    }

}
