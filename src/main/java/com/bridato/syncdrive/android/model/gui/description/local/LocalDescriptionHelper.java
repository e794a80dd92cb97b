package com.bridato.syncdrive.android.model.gui.description.local;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;

import javax.inject.Inject;

/**
 * Helpers for the device's media store: closing cursors and finding the file behind a media id.
 */
public class LocalDescriptionHelper {

    @Inject
    public LocalDescriptionHelper() {
    }

    /**
     * Null-safe; a cursor that is already closed is left alone.
     */
    public static void closeCursor(Cursor cursor) {
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
    }

    /**
     * The file path of a local item. idPathFile is either the path itself or the media store id of
     * the item; fileType (PICTURE, MOVIE, SONG, or another type for any file) chooses the media
     * table. Null when the id is unknown.
     */
    public String getLocalFilePath(Context context, String idPathFile, String fileType) {
        if (TextUtils.isEmpty(idPathFile)) {
            return null;
        }
        if (idPathFile.startsWith("/")) {
            return idPathFile;
        }
        long id;
        try {
            id = Long.parseLong(idPathFile);
        } catch (NumberFormatException e) {
            return null;
        }
        Uri uri = ContentUris.withAppendedId(LocalDescriptionFactory.getContentUri(fileType), id);
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri, new String[] { MediaStore.MediaColumns.DATA }, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(0);
            }
        } finally {
            closeCursor(cursor);
        }
        return null;
    }
}
