/*
 * Runnable posted to the UI thread after a thumbnail has loaded. It sets the drawable on the
 * request's target ImageView only when that view still belongs to the request. The target is a
 * weak reference to the view. The view's tag holds the key of the request that last bound it, so a
 * tag that differs from the request key means the view was rebound in the meantime. A recycled
 * bitmap drawable is never shown. Whenever the drawable ends up not shown, a
 * RecyclingBitmapDrawable is marked as not displayed.
 */
package com.bridato.syncdrive.android.ui.description.visitor;

import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.widget.ImageView;

import com.minonia.thumbnails.RecyclingBitmapDrawable;
import com.minonia.cloudsdk.utils.ThumbnailCacheManager$LoadRequest;

import java.lang.ref.WeakReference;

class ShareVisitorImpl$LoadResponseListener$ShowThumbnail implements Runnable {
    final ShareVisitorImpl$LoadResponseListener outer;
    final ThumbnailCacheManager$LoadRequest request;
    final Drawable drawable;

    ShareVisitorImpl$LoadResponseListener$ShowThumbnail(ShareVisitorImpl$LoadResponseListener outer,
        ThumbnailCacheManager$LoadRequest request, Drawable drawable) {
        this.outer = outer;
        this.request = request;
        this.drawable = drawable;
    }

    @Override
    public void run() {
        boolean matched = false;
        Object target = request.getTarget();
        boolean displayed;
        if (target != null) {
            // Any other kind of target, or a reference whose view has been collected, leaves
            // matched false, and nothing is set on any view.
            if (target instanceof WeakReference &&
                    ((WeakReference) target).get() instanceof ImageView) {
                ImageView imageView =
                        (ImageView) ((WeakReference) target).get();
                String requestKey = (imageView != null) ? request.getKey() : null;
                String viewTag = (imageView != null) ? (String) imageView.getTag() : null;
                matched = requestKey != null && viewTag != null && (requestKey == viewTag ||
                        TextUtils.equals(requestKey, viewTag));
                if (matched) {
                    if (drawable instanceof RecyclingBitmapDrawable) {
                        if (((RecyclingBitmapDrawable) drawable).isRecycled()) {
                            matched = false;
                        } else {
                            imageView.setImageDrawable(drawable);
                            matched = true;
                        }
                    } else {
                        imageView.setImageDrawable(drawable);
                        matched = true;
                    }
                }
            }
            displayed = matched;
        } else {
            displayed = false;
        }

        // This runs for every path that did not show the drawable: null target, mismatched tag, or
        // a recycled bitmap.
        if (!displayed && drawable instanceof RecyclingBitmapDrawable) {
            ((RecyclingBitmapDrawable) drawable).setIsDisplayed(false);
        }

    }
}
