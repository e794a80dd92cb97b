package com.bridato.syncdrive.android.model.util;

import android.content.Context;

import com.minonia.util.Log;

import java.text.ParseException;
import java.util.Date;
import java.util.Locale;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * The app's converter: the CloudSDK converter (dates, URLs, lengths) plus the date strings the
 * app stores (date and time in the device formats) and byte sizes for display.
 */
@Singleton
public class Converter extends com.minonia.cloudsdk.utils.Converter {

    private static final String[] SIZE_UNITS = { "B", "KB", "MB", "GB", "TB" };

    @Inject
    public Converter(Context context, Log log) {
        super(context, log);
    }

    /**
     * Date and time in the device formats, in UTC unless local; "" for null.
     */
    public String formatDate(Date date, boolean local) {
        return formatDateAndTime(date, local);
    }

    public String formatDate(Date date) {
        return formatDateAndTime(date);
    }

    /**
     * Reads back a string made by formatDate.
     */
    public Date parseDate(String dateTime) throws ParseException {
        return stringDateAndTimeToDate(dateTime);
    }

    /**
     * A byte count for display, in the largest unit that keeps it at least 1, with one decimal
     * above bytes: 1536 gives "1.5 KB".
     */
    public static String formatSize(long bytes) {
        if (bytes < 1024) {
            return bytes + " " + SIZE_UNITS[0];
        }
        double value = bytes;
        int unit = 0;
        while (value >= 1024 && unit < SIZE_UNITS.length - 1) {
            value /= 1024;
            unit++;
        }
        return String.format(Locale.US, "%.1f %s", value, SIZE_UNITS[unit]);
    }
}
