/*
 * Shows a remote file's thumbnail in one ImageView, falling back to a category icon. loadThumbnail
 * stores the request details, builds a cloud load request and asks the cache manager for it; an
 * immediate drawable is shown at once, and otherwise the default icon stays until the asynchronous
 * listener delivers one. The listener posts its updates to the Activity's UI thread and ignores
 * success responses for any request other than currentRequest, so a view reused for another file
 * does not show a stale thumbnail.
 */
package com.bridato.syncdrive.android.ui.util;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.bridato.syncdrive.android.ui.R;
import com.bridato.syncdrive.android.ui.application.SyncDrive;
import com.minonia.cloudsdk.utils.ThumbnailCacheManager$LoadRequest;
import com.minonia.cloudsdk.utils.ThumbnailCacheManager$OnLoadResponseListener;
import com.minonia.cloudsdk.utils.ThumbnailCacheManagerProvider;
import com.minonia.thumbnails.ThumbnailCacheManagerImpl$CloudLoadRequest;
import com.minonia.thumbnails.ThumbnailCachingConfig;
import com.minonia.util.Log;

import javax.inject.Inject;

public class ThumbnailHelper
{

    private final Log logger;

    private final ThumbnailCacheManagerProvider cacheManagerProvider;
    
    final Activity activity;
    
    final ImageView imageView;
    
    /**
     * Square size from the caching config for R.dimen.thumbnail_size, passed as both dimensions
     * when the request is set up.
     */
    private int thumbSize;
    
    private String remoteId;
    
    private String remotePath;
    
    private String resourceKey;
    
    private String category;
    
    private int width;
    
    private int height;

    /**
     * Identity of the latest request, compared with == in the listener; null means no success
     * response is accepted.
     */
    private Object currentRequest;

    @Inject
    public ThumbnailHelper(Log logger, ThumbnailCacheManagerProvider cacheManagerProvider,
    		ThumbnailCachingConfig thumbnailCachingConfig, Activity activity, ImageView imageView)
    {
        this.logger = logger;
        this.cacheManagerProvider = cacheManagerProvider;
        this.activity = activity;
        this.imageView = imageView;
        this.thumbSize = thumbnailCachingConfig.getThumbnailSize(this.activity.getApplicationContext(), R.dimen.thumbnail_size);
    }

    /**
     * Callbacks may arrive off the UI thread, so view updates are posted with runOnUiThread. A
     * null drawable on success leaves the current image in place.
     */
    private ThumbnailCacheManager$OnLoadResponseListener loadListener = new ThumbnailCacheManager$OnLoadResponseListener()
            {
                @Override
                public void onLoadResponse(final ThumbnailCacheManager$LoadRequest loadRequest, final Drawable drawable)
                {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                        	// The identity check drops replies to any request made before the
                        	// latest loadThumbnail call.
                        	if(drawable != null && loadRequest == currentRequest) {
                        		imageView.setImageDrawable(drawable);
                        	}
                        }
                    });
                }

                @Override
                public void onLoadMessage(final ThumbnailCacheManager$LoadRequest loadRequest, final String message)
                {
                }

                @Override
                public Drawable transformDrawable(final Drawable drawable, final ThumbnailCacheManager$LoadRequest loadRequest)
                {
                    return drawable;
                }

                @Override
                public void onLoadError(final ThumbnailCacheManager$LoadRequest loadRequest, final Throwable error)
                {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ThumbnailHelper.this.setDefaultImage();
                        }
                    });
                }
    };
    
    public final void loadThumbnail(final String remoteId, final String remotePath, final String resourceKey,
    		final String category, final int width, final int height)
    {
    	this.remoteId = remoteId;
    	this.remotePath = remotePath;
    	this.resourceKey = resourceKey;
    	this.category = category;
    	this.width = width;
    	this.height = height;
    	// Cleared before any new request is built, so a reply to the previous request is dropped
    	// even when no new request is made.
    	this.currentRequest = null;
    	
    	Drawable drawable = null;
    	try
    	{
    		// Without both a remote id and a path no request is made, the drawable stays null and
    		// the default icon is shown.
    		if(this.remoteId != null && this.remotePath != null)
    		{
    			ThumbnailCacheManagerImpl$CloudLoadRequest request =
    					ThumbnailCacheManagerImpl$CloudLoadRequest.create(logger);
    			this.currentRequest = request;
    			request.setup(this.remoteId, this.remotePath, null, this.thumbSize, this.thumbSize, this.loadListener);
    			// setup receives the configured thumbnail size, after which setSize passes the
    			// caller's width and height to the same request.
    			request.setSize(this.width, this.height);
    			drawable = this.cacheManagerProvider.getThumbnailCacheManager().load(request);
    		}
    		if(drawable != null)
    		{
    			this.imageView.setImageDrawable(drawable);
    		}
    		else
    		{
    			this.setDefaultImage();
    		}
    		
    	}
    	catch(Exception e)
    	{
			this.setDefaultImage();
    	}
    }
    
    private void setDefaultImage()
    {
		// PICTURE and GALLERY share the picture icon; any other category, including null, leaves
		// the ImageView unchanged.
		if("SONG".equals(this.category))
		{
			this.imageView.setImageResource(SyncDrive.getDrawableResource(this.resourceKey, R.drawable.ic_song));
		}else if("PICTURE".equals(this.category) ||
				"GALLERY".equals(this.category))
		{
			this.imageView.setImageResource(SyncDrive.getDrawableResource(this.resourceKey, R.drawable.ic_picture));
		}else if("DOCUMENT".equals(this.category))
		{
			this.imageView.setImageResource(SyncDrive.getDrawableResource(this.resourceKey, R.drawable.ic_document));
		}else if("MOVIE".equals(this.category))
		{
			this.imageView.setImageResource(SyncDrive.getDrawableResource(this.resourceKey, R.drawable.ic_movie));
		}
    }
}
