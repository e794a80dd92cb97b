package com.minonia.thumbnails;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;

import com.minonia.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Decodes, turns and sizes pictures for thumbnails: decoding reads only as many pixels as the
 * wanted size needs (a power-of-two sample), pictures taken sideways are turned upright from their
 * EXIF orientation, and a thumbnail is either fitted inside its box or cropped to fill it.
 */
@Singleton
public class PictureHelper {

    private static final String TAG = "PictureHelper";

    private final Log log;

    @Inject
    public PictureHelper(Log log) {
        this.log = log;
    }

    /**
     * Decodes encoded picture bytes (JPEG, PNG, ...).
     *
     * @param original true to decode at full resolution; false to sample down towards width x height
     * @return the bitmap, or null when the bytes are not a picture
     */
    public Bitmap decode(byte[] data, int width, int height, boolean original) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        if (!original) {
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeByteArray(data, 0, data.length, options);
            options.inSampleSize = calculateInSampleSize(options, width, height);
            options.inJustDecodeBounds = false;
        }
        return BitmapFactory.decodeByteArray(data, 0, data.length, options);
    }

    /**
     * Decodes a picture file sampled down towards width x height and turned upright.
     *
     * @return the bitmap, or null when the file is missing or not a picture
     */
    public Bitmap decodeFile(String path, int width, int height) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        options.inSampleSize = calculateInSampleSize(options, width, height);
        options.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        return bitmap != null ? rotate(bitmap, getOrientation(path)) : null;
    }

    /**
     * @return the largest power of two that keeps the decoded picture at least width x height
     */
    int calculateInSampleSize(BitmapFactory.Options options, int width, int height) {
        int sample = 1;
        if (width > 0 && height > 0) {
            while (options.outWidth / (sample * 2) >= width && options.outHeight / (sample * 2) >= height) {
                sample *= 2;
            }
        }
        return sample;
    }

    /**
     * @return degrees (0, 90, 180, 270) a picture file must be turned clockwise to stand upright
     */
    public int getOrientation(String path) {
        try {
            int orientation = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        } catch (IOException e) {
            log.d(TAG, "no EXIF data in ", path, ": ", e.getMessage());
            return 0;
        }
    }

    /**
     * @return the bitmap turned clockwise by degrees (the same bitmap for 0)
     */
    public Bitmap rotate(Bitmap bitmap, int degrees) {
        if (degrees % 360 == 0) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        if (rotated != bitmap) {
            bitmap.recycle();
        }
        return rotated;
    }

    /**
     * Sizes a bitmap for a width x height box.
     *
     * @param crop true to fill the box exactly, cutting the overflow off both sides; false to scale
     *            the whole picture down until it fits (never up)
     */
    public Bitmap fit(Bitmap bitmap, int width, int height, boolean crop) {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        if (width <= 0 || height <= 0 || w == 0 || h == 0) {
            return bitmap;
        }
        if (crop) {
            float scale = Math.max((float) width / w, (float) height / h);
            int srcW = Math.min(w, Math.round(width / scale));
            int srcH = Math.min(h, Math.round(height / scale));
            Bitmap cropped = Bitmap.createBitmap(bitmap, (w - srcW) / 2, (h - srcH) / 2, srcW, srcH);
            Bitmap scaled = Bitmap.createScaledBitmap(cropped, width, height, true);
            if (cropped != bitmap && cropped != scaled) {
                cropped.recycle();
            }
            return scaled;
        }
        float scale = Math.min((float) width / w, (float) height / h);
        if (scale >= 1f) {
            return bitmap;
        }
        return Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(w * scale)), Math.max(1, Math.round(h * scale)),
                true);
    }

    /**
     * Encodes a bitmap for storing: PNG when it has transparency, else JPEG of the given quality.
     */
    public byte[] compress(Bitmap bitmap, int quality) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(bitmap.hasAlpha() ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG,
                quality > 0 && quality <= 100 ? quality : 90, out);
        return out.toByteArray();
    }
}
