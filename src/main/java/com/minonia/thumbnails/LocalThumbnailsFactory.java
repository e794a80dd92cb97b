/*
 * Turns a thumbnail request tag into a bitmap of the handset's own media. createThumbnail chooses
 * a route by media type. Pictures and movies first try the MediaStore thumbnail for the item id
 * and fall back to the local file path. Songs read the cover picture embedded in the file.
 * fromMediaStore uses ContentResolver.loadThumbnail on Android Q and later, and the older
 * Thumbnails tables before that. PictureHelper does the decoding and rotation. When no route
 * yields a bitmap, the result is a FileNotFoundException instead of null.
 */
package com.minonia.thumbnails;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Size;

import com.minonia.cloudsdk.utils.ThumbnailCacheManager$MediaType;
import com.minonia.cloudsdk.utils.ThumbnailCacheManager$ThumbnailRequestTag;
import com.minonia.util.Log;

import java.io.FileNotFoundException;
import java.io.IOException;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Makes the thumbnails of the handset's own media: pictures and movies from the MediaStore's
 * thumbnails (by their MediaStore id) or from the file itself, songs from the cover picture
 * embedded in the file.
 */
@Singleton
public class LocalThumbnailsFactory {

    private static final String TAG = "LocalThumbnailsFactory";

    private final Context context;
    private final Log log;
    private final PictureHelper pictureHelper;

    @Inject
    public LocalThumbnailsFactory(Context context, Log log, PictureHelper pictureHelper) {
        this.context = context;
        this.log = log;
        this.pictureHelper = pictureHelper;
    }

    /**
     * Makes the thumbnail a request tag describes, about width x height.
     *
     * @throws FileNotFoundException when the item has no thumbnail (a document, a song without a
     *             cover, a file that is gone)
     * @throws IOException when the MediaStore can't be read
     */
    public Bitmap createThumbnail(ThumbnailCacheManager$ThumbnailRequestTag tag, int width, int height)
            throws IOException {
        // A tag with no media type is handled as a picture.
        ThumbnailCacheManager$MediaType type = tag.mMediaType != null ? tag.mMediaType : ThumbnailCacheManager$MediaType.PICTURE;
        Bitmap bitmap = null;
        switch (type) {
            case PICTURE:
                // An id of 0 or below means there is no MediaStore entry, so only the file path is
                // tried.
                if (tag.mItemId > 0) {
                    bitmap = fromMediaStore(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, tag.mItemId, width, height, false);
                    // Only before Q is the MediaStore thumbnail turned by the tag's orientation
                    // string. For example, "90" turns it a quarter turn clockwise. On Q and later,
                    // loadThumbnail's bitmap is used as returned.
                    if (bitmap != null && Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                        bitmap = pictureHelper.rotate(bitmap, parseDegrees(tag.mOrientation));
                    }
                }
                // This branch is also reached when the MediaStore had no thumbnail for the id.
                // decodeFile samples the picture down towards width x height and applies the
                // file's own EXIF orientation.
                if (bitmap == null && !TextUtils.isEmpty(tag.mLocalFilePath)) {
                    bitmap = pictureHelper.decodeFile(tag.mLocalFilePath, width, height);
                }
                break;
            case VIDEO:
                if (tag.mItemId > 0) {
                    bitmap = fromMediaStore(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, tag.mItemId, width, height, true);
                }
                if (bitmap == null && !TextUtils.isEmpty(tag.mLocalFilePath)) {
                    // This fallback ignores width and height and returns a MINI_KIND frame taken
                    // from the movie file.
                    bitmap = ThumbnailUtils.createVideoThumbnail(tag.mLocalFilePath, MediaStore.Video.Thumbnails.MINI_KIND);
                }
                break;
            case SONG:
                bitmap = embeddedPicture(tag, width, height);
                break;
            default:
                break;
        }
        // Documents, songs without a cover, and failed lookups all end here, so callers never
        // receive null.
        if (bitmap == null) {
            throw new FileNotFoundException("no local thumbnail for " + type + " " + tag.mItemId + " " + tag.mLocalFilePath);
        }
        return bitmap;
    }

    private Bitmap fromMediaStore(Uri collection, long id, int width, int height, boolean video) throws IOException {
        ContentResolver resolver = context.getContentResolver();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            try {
                // Width and height are raised to at least 1, so a size of 0 from the caller still
                // builds a valid Size.
                return resolver.loadThumbnail(ContentUris.withAppendedId(collection, id),
                        new Size(Math.max(1, width), Math.max(1, height)), null);
            } catch (FileNotFoundException e) {
                log.d(TAG, "no MediaStore thumbnail for ", collection, "/", id);
                return null;
            }
        }
        if (video) {
            return MediaStore.Video.Thumbnails.getThumbnail(resolver, id, MediaStore.Video.Thumbnails.MINI_KIND, null);
        }
        return MediaStore.Images.Thumbnails.getThumbnail(resolver, id, MediaStore.Images.Thumbnails.MINI_KIND, null);
    }

    /**
     * The cover picture embedded in a song file, read from its path or, without one, through the
     * MediaStore id.
     */
    private Bitmap embeddedPicture(ThumbnailCacheManager$ThumbnailRequestTag tag, int width, int height) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            // The file path is preferred over the MediaStore id. With neither, there is no source,
            // so the result is null.
            if (!TextUtils.isEmpty(tag.mLocalFilePath)) {
                retriever.setDataSource(tag.mLocalFilePath);
            } else if (tag.mItemId > 0) {
                retriever.setDataSource(context,
                        ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, tag.mItemId));
            } else {
                return null;
            }
            byte[] picture = retriever.getEmbeddedPicture();
            return picture != null ? pictureHelper.decode(picture, width, height, false) : null;
        } catch (RuntimeException e) {
            log.d(TAG, "no cover in song ", tag.mLocalFilePath, ": ", e.getMessage());
            return null;
        } finally {
            // Release runs on every route, including the early null return. A failure while
            // releasing is only logged, so it cannot replace the result.
            try {
                retriever.release();
            } catch (Exception e) {
                log.d(TAG, "release: ", e.getMessage());
            }
        }
    }

    /**
     * A null, empty or non-numeric orientation counts as 0. For example, " 270 " gives 270 after
     * trimming, and "abc" gives 0.
     */
    private static int parseDegrees(String orientation) {
        if (TextUtils.isEmpty(orientation)) {
            return 0;
        }
        try {
            return Integer.parseInt(orientation.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
