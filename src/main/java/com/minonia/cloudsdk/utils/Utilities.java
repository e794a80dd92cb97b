/*
 * Small helpers. One checks whether the device manufacturer is among given names. Another guesses
 * a file's MIME type from its extension through Android's MimeTypeMap. The last checks that a
 * string is an http or https URL with more than the bare scheme.
 */
package com.minonia.cloudsdk.utils;

import android.content.Context;
import android.os.Build;
import android.webkit.MimeTypeMap;

import com.minonia.util.Log;

import java.io.File;

public class Utilities {
    public static final String HTTP_PREFIX  = "http://";
    public static final String HTTPS_PREFIX = "https://";

    final Context mContext;
    final Log mLog;

    /**
     * Instantiates the utilities.
     *
     * @param context the context
     * @param log for logging
     */
    public Utilities(Context context, Log log) {
        mContext = context;
        mLog = log;
    }

    /**
     * Wraps the single name in an array and uses the array overload.
     */
    public boolean isValidTargetDevice(String manufacturerMw) {
        return isValidTargetDevice(new String[] {manufacturerMw});
    }

    /**
     * Compares each name exactly and case-sensitively with Build.MANUFACTURER and stops at the
     * first match. An empty array gives false, and a null element throws, because equals is called
     * on it.
     */
    public boolean isValidTargetDevice(String[] manufacturersMw) {
        boolean validaTargeteDevice = false;
        for (String manufacturerMw : manufacturersMw) {
            if (manufacturerMw.equals(Build.MANUFACTURER)) {
                validaTargeteDevice = true;
                break;
            }
        }
        return validaTargeteDevice;
    }

    /**
     * The extension is the text after the last dot, lowercased. "Photo.JPG" becomes "jpg", and
     * "a.tar.gz" uses "gz". A name without a dot returns an empty string rather than going through
     * MimeTypeMap; an unknown extension returns whatever MimeTypeMap gives for it.
     */
    public static String getMimeType(File file) {
        MimeTypeMap mimeTypeMap = MimeTypeMap.getSingleton();
        String name = file.getName();
        String extension = "";
        int index = name.lastIndexOf('.');
        if (index != -1) {
            extension = name.substring(index + 1).toLowerCase();
            return mimeTypeMap.getMimeTypeFromExtension(extension);

        }
        return extension;
    }

    /**
     * Test if the url is valid.
     *
     * @param url check if is a valid URLs
     */
    public static boolean isValidUrl(final String url) {
        return (url != null
                && url.length() != 0
                && !url.equalsIgnoreCase(HTTP_PREFIX)
                && !url.equalsIgnoreCase(HTTPS_PREFIX) && (url.startsWith(HTTP_PREFIX) || url.startsWith(HTTPS_PREFIX)));
    }
}
