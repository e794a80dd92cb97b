package com.minonia.mct.sdk.content.extractors.settings;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.minonia.mct.sdk.engines.ExtractionEngine;
import com.minonia.mct.sdk.interfaces.ContentProgress;
import com.minonia.mct.sdk.transfer.ProgressInfo;
import com.minonia.p2p.containers.settings.Ringtone;
import com.minonia.p2p.containers.settings.Ringtones;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The default sounds of the device: ringtone, notification and alarm. Each becomes a Ringtone with
 * its kind ("ringtone", "notification", "alarm"), title and file path. The restore looks for a
 * sound with the same title (or at the same path) among the sounds of this device and makes it
 * the default of its kind.
 */
public class RingTonesIO implements SettingsIO {

    static final String LABEL = "ringtones";
    static final String[] KINDS = {"ringtone", "notification", "alarm"};
    static final int[] TYPES = {RingtoneManager.TYPE_RINGTONE, RingtoneManager.TYPE_NOTIFICATION, RingtoneManager.TYPE_ALARM};

    private final Context context;
    private Ringtones ringtones;

    /** Extract side. */
    public RingTonesIO(Context context) {
        this(context, null);
    }

    /** Restore side, with the sounds of the old phone. */
    public RingTonesIO(Context context, Ringtones ringtones) {
        this.context = context;
        this.ringtones = ringtones;
    }

    public final Ringtones getRingTones() {
        return ringtones;
    }

    /**
     * A kind with no default sound (silent) is left out.
     */
    @Override
    public void extract(ContentProgress progress, ExtractionEngine engine) {
        List<Ringtone> list = new ArrayList<Ringtone>();
        for (int i = 0; i < TYPES.length; i++) {
            try {
                Uri uri = RingtoneManager.getActualDefaultRingtoneUri(context, TYPES[i]);
                if (uri != null) {
                    Ringtone ringtone = new Ringtone();
                    ringtone.setString("type", KINDS[i]);
                    ringtone.setString("uri", uri.toString());
                    Cursor cursor = context.getContentResolver().query(uri, new String[] {MediaStore.MediaColumns.TITLE, MediaStore.MediaColumns.DATA}, null, null, null);
                    if (cursor != null) {
                        try {
                            if (cursor.moveToFirst()) {
                                ringtone.setString("title", cursor.getString(0));
                                ringtone.setString("path", cursor.getString(1));
                            }
                        } finally {
                            cursor.close();
                        }
                    }
                    list.add(ringtone);
                }
            } catch (Exception e) {
                progress.onError(LABEL, e);
            }
            progress.onProgress(LABEL, new ProgressInfo(i + 1, TYPES.length));
        }
        ringtones = new Ringtones(list);
        progress.onComplete(LABEL, list.size());
    }

    /**
     * Sets each sound found on this device as the default of its kind; the count completed is the
     * number set. A sound not found is reported as an error.
     */
    public final void restore(ContentProgress progress) {
        List<Ringtone> list = ringtones != null ? ringtones.getList() : Collections.<Ringtone>emptyList();
        int done = 0;
        int set = 0;
        for (Ringtone ringtone : list) {
            done++;
            try {
                int type = toType(ringtone.getString("type"));
                Uri uri = findSound(ringtone.getString("title"), ringtone.getString("path"));
                if (uri == null) {
                    progress.onError(LABEL, new Exception("sound not found: " + ringtone.getString("title")));
                } else {
                    RingtoneManager.setActualDefaultRingtoneUri(context, type, uri);
                    set++;
                }
            } catch (Exception e) {
                progress.onError(LABEL, e);
            }
            progress.onProgress(LABEL, new ProgressInfo(done, list.size()));
        }
        progress.onComplete(LABEL, set);
    }

    static int toType(String kind) {
        for (int i = 0; i < KINDS.length; i++) {
            if (KINDS[i].equals(kind)) {
                return TYPES[i];
            }
        }
        return RingtoneManager.TYPE_RINGTONE;
    }

    /** The sound with this path, else the first with this title, internal sounds first. */
    private Uri findSound(String title, String path) {
        Uri[] tables = {MediaStore.Audio.Media.INTERNAL_CONTENT_URI, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI};
        if (!TextUtils.isEmpty(path)) {
            for (Uri table : tables) {
                Uri uri = findRow(table, MediaStore.MediaColumns.DATA + " = ?", path);
                if (uri != null) {
                    return uri;
                }
            }
        }
        if (!TextUtils.isEmpty(title)) {
            for (Uri table : tables) {
                Uri uri = findRow(table, MediaStore.MediaColumns.TITLE + " = ?", title);
                if (uri != null) {
                    return uri;
                }
            }
        }
        return null;
    }

    private Uri findRow(Uri table, String selection, String value) {
        Cursor cursor = context.getContentResolver().query(table, new String[] {MediaStore.MediaColumns._ID}, selection, new String[] {value}, null);
        if (cursor == null) {
            return null;
        }
        try {
            return cursor.moveToFirst() ? ContentUris.withAppendedId(table, cursor.getLong(0)) : null;
        } finally {
            cursor.close();
        }
    }
}
