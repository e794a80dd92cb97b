package com.bridato.syncdrive.android.model.gui.description.local;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.bridato.syncdrive.android.model.ModelException;
import com.bridato.syncdrive.android.model.gui.description.dto.query.ListQueryDto;
import com.minonia.cloudsdk.utils.ContentType;
import com.minonia.cloudsdk.utils.DescriptionItem;

import java.io.File;
import java.util.Date;

import javax.inject.Inject;

/**
 * Lists the device's own media from the media store and turns its rows into description items.
 * The query's type of item chooses the table: PICTURE images, MOVIE videos, SONG music, DOCUMENT
 * the other files. Rows come newest first.
 */
public class LocalDescriptionFactory {

    @Inject
    public LocalDescriptionFactory() {
    }

    /**
     * The media store table of a type of item.
     */
    static Uri getContentUri(String typeOfItem) {
        if ("PICTURE".equals(typeOfItem)) {
            return MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        } else if ("MOVIE".equals(typeOfItem)) {
            return MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
        } else if ("SONG".equals(typeOfItem)) {
            return MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        }
        return MediaStore.Files.getContentUri("external");
    }

    /**
     * Throws when the type of item has no local table or the media store cannot be read.
     */
    public Cursor createCursor(Context context, ListQueryDto queryDto) throws ModelException {
        String type = queryDto.getTypeOfItem();
        String selection = null;
        if ("SONG".equals(type)) {
            selection = MediaStore.Audio.AudioColumns.IS_MUSIC + " != 0";
        } else if ("DOCUMENT".equals(type)) {
            selection = MediaStore.Files.FileColumns.MEDIA_TYPE + " = " + MediaStore.Files.FileColumns.MEDIA_TYPE_NONE;
        } else if (!"PICTURE".equals(type) && !"MOVIE".equals(type)) {
            throw new ModelException("err_illegalargument", "No local media of type " + type);
        }
        Cursor cursor;
        try {
            cursor = context.getContentResolver().query(getContentUri(type), null, selection, null,
                    MediaStore.MediaColumns.DATE_ADDED + " DESC");
        } catch (RuntimeException e) {
            throw new ModelException("err_io", "Cannot read the media store", e);
        }
        if (cursor == null) {
            throw new ModelException("err_io", "The media store gave no cursor for " + type);
        }
        return cursor;
    }

    /**
     * The item of the cursor's current row, or null when the row has no file path, or when
     * requireExistingFile is set and the file is gone.
     */
    public DescriptionItem createDescriptionItem(Cursor cursor, ListQueryDto queryDto, Context context,
            boolean requireExistingFile) {
        String path = getString(cursor, MediaStore.MediaColumns.DATA);
        if (path == null || (requireExistingFile && !new File(path).exists())) {
            return null;
        }
        long id = getLong(cursor, MediaStore.MediaColumns._ID);
        long size = getLong(cursor, MediaStore.MediaColumns.SIZE);
        String name = getString(cursor, MediaStore.MediaColumns.DISPLAY_NAME);
        if (name == null) {
            name = new File(path).getName();
        }
        String mimeType = getString(cursor, MediaStore.MediaColumns.MIME_TYPE);
        DescriptionItem item = new DescriptionItem();
        item.setId(id);
        item.setIdPathFile(String.valueOf(id));
        item.setUri(ContentUris.withAppendedId(getContentUri(queryDto.getTypeOfItem()), id).toString());
        item.setLocalFilePath(path);
        item.setFileName(name);
        int dot = name.lastIndexOf('.');
        item.setExtension(dot >= 0 ? name.substring(dot + 1) : "");
        item.setSize(size);
        item.setContentType(new ContentType(mimeType != null ? mimeType : "", size));
        item.setCreationDate(new Date(getLong(cursor, MediaStore.MediaColumns.DATE_ADDED) * 1000L));
        item.setAdapterType(queryDto.getTypeOfItem());
        return item;
    }

    private static String getString(Cursor cursor, String column) {
        int index = cursor.getColumnIndex(column);
        return index < 0 ? null : cursor.getString(index);
    }

    private static long getLong(Cursor cursor, String column) {
        int index = cursor.getColumnIndex(column);
        return index < 0 ? 0 : cursor.getLong(index);
    }
}
