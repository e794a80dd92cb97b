package com.minonia.mct.sdk.content.extractors;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;
import android.provider.MediaStore.MediaColumns;
import android.text.TextUtils;

import com.minonia.util.Log;

import java.io.File;

/**
 * Lists music files (IS_MUSIC rows) from the external MediaStore by their DATA paths. Files kept in
 * a folder named after the account are the app's own copies of cloud music and are left out.
 */
public class MusicExtractor extends MediaExtractor {
    private final String accountName;

    public MusicExtractor(Context context, String accountName, Log log) {
        super(context, log);
        this.accountName = accountName;
    }

    @Override
    protected final Cursor queryCursor() {
        String selection = MediaStore.Audio.AudioColumns.IS_MUSIC + " != 0";
        String[] selectionArgs = null;
        if (!TextUtils.isEmpty(accountName)) {
            selection += " AND " + MediaColumns.DATA + " NOT LIKE ?";
            selectionArgs = new String[] {"%/" + accountName + "/%"};
        }
        // Only DATA is projected, so the cached column index is 0 for every row.
        return resolver.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, new String[]{ MediaColumns.DATA }, selection, selectionArgs, null);
    }

    @Override
    public final String getSyncTag() {
        return "music.sync";
    }

    @Override
    protected final File toFile(Cursor cursor) {
        return new File(cursor.getString(resolveColumnIndex(cursor, MediaColumns.DATA)));
    }
}
