/*
 * Picks the type in two stages: getTypeOfItem tries the MIME prefix first, then takes the name's
 * extension and checks it against three fixed tables with contains, returning DOCUMENT when
 * nothing matches.
 */
package com.bridato.syncdrive.android.model.util;

import android.text.TextUtils;

import java.util.Locale;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Tells the kind of a file (PICTURE, MOVIE, SONG or DOCUMENT, the item types of the vault) from
 * its MIME type or, without one, from the extension of its name.
 */
@Singleton
public class TypeRecognizationUtils {

    private static final String[] PICTURES = {"jpg", "jpeg", "png", "gif", "bmp", "webp", "heic"};
    private static final String[] MOVIES = {"mp4", "3gp", "mov", "avi", "mkv", "webm", "m4v", "wmv"};
    private static final String[] SONGS = {"mp3", "m4a", "aac", "wav", "ogg", "flac", "amr", "wma"};

    @Inject
    public TypeRecognizationUtils() {
    }

    public String getTypeOfItem(String fileName, String mimeType) {
        // A MIME type such as "application/pdf" matches no prefix, so it falls through to the
        // extension check rather than straight to DOCUMENT.
        if (!TextUtils.isEmpty(mimeType)) {
            if (mimeType.startsWith("image/")) {
                return "PICTURE";
            }
            if (mimeType.startsWith("video/")) {
                return "MOVIE";
            }
            if (mimeType.startsWith("audio/")) {
                return "SONG";
            }
        }
        // With a null name or no dot, the extension stays empty, which no table holds, so the
        // result is DOCUMENT.
        String extension = "";
        if (fileName != null && fileName.lastIndexOf('.') >= 0) {
            // Only the text after the last dot counts, so "clip.backup.MP4" gives "mp4" and MOVIE.
            // Locale.US keeps the lowercasing the same on every device locale.
            extension = fileName.substring(fileName.lastIndexOf('.') + 1).toLowerCase(Locale.US);
        }
        if (contains(PICTURES, extension)) {
            return "PICTURE";
        }
        if (contains(MOVIES, extension)) {
            return "MOVIE";
        }
        if (contains(SONGS, extension)) {
            return "SONG";
        }
        return "DOCUMENT";
    }

    /**
     * This is an exact, case-sensitive match, so table entries must stay lowercase to match the
     * lowercased extension.
     */
    private static boolean contains(String[] values, String value) {
        for (String v : values) {
            if (v.equals(value)) {
                return true;
            }
        }
        return false;
    }
}
