/*
 * Lists the video files on external storage through the MediaStore and turns each row's path into
 * a File for MediaExtractor.
 */
package com.minonia.mct.sdk.content.extractors;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;
import android.provider.MediaStore.MediaColumns;

import com.minonia.util.Log;

import java.io.File;

public class VideoExtractor extends MediaExtractor {
    public VideoExtractor(Context context, Log log) {
        super(context, log);
    }

    @Override
    protected final Cursor queryCursor() {
        // Only the DATA column is requested, since that file path is all toFile reads.
        return resolver.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, new String[]{ MediaColumns.DATA }, null, null, null);
    }

    @Override
    public final String getSyncTag() {
        return "videos.sync";
    }

    @Override
    protected final File toFile(Cursor cursor) {
        return new File(cursor.getString(resolveColumnIndex(cursor, MediaColumns.DATA)));
    }
}
