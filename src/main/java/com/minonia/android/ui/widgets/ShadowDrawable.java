/*
 * Draws a wrapped drawable inside its bounds, inset by four shadow sizes, then stretches up to
 * four edge bitmaps into the strips between that inner area and the outer bounds. draw works out
 * the inner rectangle from the current bounds on every call and places the wrapped drawable there,
 * either filling it or centred at its own size. drawEdge then paints each strip with one shared
 * Paint. Alpha and colour filter go both to that Paint and to the wrapped drawable, and the
 * intrinsic size is the wrapped drawable's size plus the shadows.
 */
package com.minonia.android.ui.widgets;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

/**
 * A thumbnail with a drop shadow: the wrapped drawable is drawn inside the bounds made smaller by
 * the four shadow sizes, and each shadow edge bitmap (left, top, right, bottom; any may be null) is
 * stretched along its edge. With scaling the thumbnail fills its inner area, without it it keeps its
 * own size, centred.
 */
public class ShadowDrawable extends Drawable {

    private final Drawable drawable;
    private final Bitmap left;
    private final Bitmap top;
    private final Bitmap right;
    private final Bitmap bottom;
    private final int leftSize;
    private final int topSize;
    private final int rightSize;
    private final int bottomSize;
    private final boolean scaleEnabled;

    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final Rect edge = new Rect();

    public ShadowDrawable(Drawable drawable, Bitmap left, Bitmap top, Bitmap right, Bitmap bottom, int leftSize,
            int topSize, int rightSize, int bottomSize, boolean scaleEnabled) {
        this.drawable = drawable;
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
        this.leftSize = leftSize;
        this.topSize = topSize;
        this.rightSize = rightSize;
        this.bottomSize = bottomSize;
        this.scaleEnabled = scaleEnabled;
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        // For example, bounds 0,0,100,80 with sizes 4,2,6,8 give an inner area of 4,2,94,72, which
        // is 90 by 70.
        Rect inner = new Rect(bounds.left + leftSize, bounds.top + topSize, bounds.right - rightSize,
                bounds.bottom - bottomSize);
        if (drawable != null) {
            // A drawable without a positive intrinsic size has no size to centre, so it fills the
            // inner area, as it does with scaling.
            if (scaleEnabled || drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
                drawable.setBounds(inner);
            } else {
                // The own size is clipped to the inner area: 120 by 50 in a 90 by 70 area becomes
                // 90 by 50, placed at x = 4 + 0 = 4 and y = 2 + 10 = 12.
                int width = Math.min(drawable.getIntrinsicWidth(), inner.width());
                int height = Math.min(drawable.getIntrinsicHeight(), inner.height());
                int x = inner.left + (inner.width() - width) / 2;
                int y = inner.top + (inner.height() - height) / 2;
                drawable.setBounds(x, y, x + width, y + height);
            }
            drawable.draw(canvas);
        }
        // The side strips span only the inner height, and the top and bottom strips only the inner
        // width, so the four corners are never painted.
        drawEdge(canvas, left, bounds.left, inner.top, inner.left, inner.bottom);
        drawEdge(canvas, top, inner.left, bounds.top, inner.right, inner.top);
        drawEdge(canvas, right, inner.right, inner.top, bounds.right, inner.bottom);
        drawEdge(canvas, bottom, inner.left, inner.bottom, inner.right, bounds.bottom);
    }

    private void drawEdge(Canvas canvas, Bitmap bitmap, int l, int t, int r, int b) {
        // A null bitmap draws nothing, and so does an empty or inverted strip, such as one from a
        // zero shadow size or from bounds smaller than the shadows.
        if (bitmap != null && r > l && b > t) {
            edge.set(l, t, r, b);
            canvas.drawBitmap(bitmap, null, edge, paint);
        }
    }

    @Override
    public int getIntrinsicWidth() {
        int width = drawable != null ? drawable.getIntrinsicWidth() : -1;
        // A result of -1 means there is no intrinsic width; a 50 wide thumbnail with left and
        // right sizes 4 and 6 reports 60.
        return width > 0 ? width + leftSize + rightSize : -1;
    }

    @Override
    public int getIntrinsicHeight() {
        int height = drawable != null ? drawable.getIntrinsicHeight() : -1;
        return height > 0 ? height + topSize + bottomSize : -1;
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
        if (drawable != null) {
            drawable.setAlpha(alpha);
        }
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
        if (drawable != null) {
            drawable.setColorFilter(colorFilter);
        }
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
