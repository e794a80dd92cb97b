/*
 * Holds the four edge images and pixel sizes of a thumbnail shadow, in left, top, right, bottom
 * order, and wraps drawables in a ShadowDrawable built from them. loadShadows fills both arrays
 * once and has to run before createShadowDrawable, which indexes them without a null check.
 */
package com.bridato.syncdrive.android.ui.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;

import com.bridato.syncdrive.android.ui.R;
import com.minonia.android.ui.widgets.ShadowDrawable;
import com.minonia.util.Log;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class ThumbnailShadowsUtils
{
    private Bitmap[] shadowBitmaps = null;

    private int[] shadowSizes = null;

    private final Log logger;
    
    private Context context;
    
    private ResourcesHelper resourcesHelper;

    @Inject
    public ThumbnailShadowsUtils(Log logger, Context context,
    		ResourcesHelper resourcesHelper)
    {
        this.logger = logger;
        this.context = context;
        this.resourcesHelper = resourcesHelper;
    }

    public final void loadShadows()
    {
        // Each array is checked on its own, so repeated calls do no work once both are filled.
        if (shadowBitmaps == null)
        {
            shadowBitmaps = new Bitmap[4];
            shadowBitmaps[0] = decodeBitmap(R.drawable.thumbnail_shadow_left);
            shadowBitmaps[1] = decodeBitmap(R.drawable.thumbnail_shadow_top);
            shadowBitmaps[2] = decodeBitmap(R.drawable.thumbnail_shadow_right);
            shadowBitmaps[3] = decodeBitmap(R.drawable.thumbnail_shadow_bottom);
        }

        if (shadowSizes == null)
        {
            shadowSizes = new int[4];
            shadowSizes[0] = resourcesHelper.getDimensionPixelSize(R.dimen.thumbnail_shadow_left_size);
            shadowSizes[1] = resourcesHelper.getDimensionPixelSize(R.dimen.thumbnail_shadow_top_size);
            shadowSizes[2] = resourcesHelper.getDimensionPixelSize(R.dimen.thumbnail_shadow_right_size);
            shadowSizes[3] = resourcesHelper.getDimensionPixelSize(R.dimen.thumbnail_shadow_bottom_size);
        }
    }

    private Bitmap decodeBitmap(int resourceId)
    {
        // Null on a thrown exception; BitmapFactory.decodeResource itself also returns null when
        // the resource cannot be decoded.
        Bitmap bitmap = null;
        try
        {
            bitmap = BitmapFactory.decodeResource(context.getResources(), resourceId);
        }
        catch (Exception e)
        {
            // the shadow part is left out
        }
        return bitmap;
    }

    public final ShadowDrawable createShadowDrawable(Drawable drawable, boolean isScaleEnabled)
    {
        // Index 0 to 3 of both arrays feed the left, top, right and bottom arguments in that
        // order; a null bitmap is passed through as is.
        return new ShadowDrawable(drawable, shadowBitmaps[0], shadowBitmaps[1],
                shadowBitmaps[2], shadowBitmaps[3], shadowSizes[0],
                shadowSizes[1], shadowSizes[2], shadowSizes[3], isScaleEnabled);
    }
}
