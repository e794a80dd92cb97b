/*
 * Photo files are listed as follows: queryCursor asks the external images table for its DATA
 * column alone, toFile turns each row's path into a File, and getSyncTag names the category
 * "photos.sync".
 */
package com.minonia.mct.sdk.content.extractors;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;
import android.provider.MediaStore.MediaColumns;

import com.minonia.util.Log;

import java.io.File;

/**
 * Lists photo files from the external MediaStore by their DATA paths.
 */
public class ImageExtractor extends MediaExtractor {
    public ImageExtractor(Context context, Log log) {
        super(context, log);
    }

    @Override
    protected final Cursor queryCursor() {
        // With no selection, arguments or sort order, every external image row is returned, in the
        // provider's order.
        return resolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{ MediaColumns.DATA }, null, null, null);
    }

    @Override
    public final String getSyncTag() {
        return "photos.sync";
    }

    @Override
    protected final File toFile(Cursor cursor) {
        // DATA is the only column queried, so each File is built from the row's stored path.
        return new File(cursor.getString(resolveColumnIndex(cursor, MediaColumns.DATA)));
    }
}
