package com.bridato.lcc.platform.android;

import com.bridato.lcc.platform.DateFormatter;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Formats dates with SimpleDateFormat in the US locale, so digits and names don't follow the device's.
 */
class AndroidDateFormatter implements DateFormatter {

    @Override
    public String format(Date date, String pattern) {
        return new SimpleDateFormat(pattern, Locale.US).format(date);
    }
}
