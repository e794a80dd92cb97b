/*
 * Thumbnail cache callbacks for the visitor's load requests. Loaded drawables are handed to the UI
 * thread through ShowThumbnail. Before that, transformDrawable can wrap a drawable in a shadow
 * according to the request's extras. Errors and messages are ignored.
 */
package com.bridato.syncdrive.android.ui.description.visitor;

import android.graphics.drawable.Drawable;

import com.minonia.cloudsdk.utils.ThumbnailCacheManager$LoadRequest;
import com.minonia.cloudsdk.utils.ThumbnailCacheManager$OnLoadResponseListener;

class ShareVisitorImpl$LoadResponseListener implements ThumbnailCacheManager$OnLoadResponseListener {
    final ShareVisitorImpl visitor;

    ShareVisitorImpl$LoadResponseListener(ShareVisitorImpl visitor) {
        this.visitor = visitor;
    }

    @Override
    public final void onLoadResponse(ThumbnailCacheManager$LoadRequest request, Drawable drawable) {
        // A null drawable, or no paging activity or activity attached, drops the response without
        // posting anything.
        if (drawable != null && visitor.pagingActivity != null &&
                visitor.pagingActivity.getActivity() != null) {
            visitor.pagingActivity.getActivity().runOnUiThread(new ShareVisitorImpl$LoadResponseListener$ShowThumbnail(this,
                    request, drawable));
        }

    }

    @Override
    public final void onLoadError(ThumbnailCacheManager$LoadRequest request, Throwable error) {
    }

    @Override
    public final void onLoadMessage(ThumbnailCacheManager$LoadRequest request, String message) {
    }

    @Override
    public final Drawable transformDrawable(Drawable drawable, ThumbnailCacheManager$LoadRequest request) {
        // The visitor puts these flags in the request extras, and a missing flag counts as false;
        // for example, create_shadow true with no no_stretch extra leads to
        // createShadowDrawable(drawable, false).
        if (request.getExtra("create_shadow") != null && (Boolean) request.getExtra("create_shadow")) {
            boolean noStretch = request.getExtra("no_stretch") != null &&
                    (Boolean) request.getExtra("no_stretch");
            drawable = visitor.shadowsUtils.createShadowDrawable(drawable, noStretch);
        }

        return drawable;
    }
}
