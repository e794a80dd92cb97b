package com.bridato.syncdrive.android.model.util;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import javax.inject.Inject;

/**
 * Parses the dates of HTTP headers (such as Retry-After) in the three forms HTTP/1.1 allows:
 * RFC 1123 ("Sun, 06 Nov 1994 08:49:37 GMT"), RFC 850 ("Sunday, 06-Nov-94 08:49:37 GMT") and
 * asctime ("Sun Nov  6 08:49:37 1994").
 */
public class HttpDateTime {

    private static final String[] PATTERNS = {
            "EEE, dd MMM yyyy HH:mm:ss zzz",
            "EEEE, dd-MMM-yy HH:mm:ss zzz",
            "EEE MMM d HH:mm:ss yyyy"
    };

    @Inject
    public HttpDateTime() {
    }

    /**
     * @return the date in milliseconds since the epoch
     * @throws IllegalArgumentException when the text is in none of the three forms
     */
    public long parseDate(String timeString) {
        if (timeString != null) {
            String text = timeString.trim().replaceAll("\\s+", " ");
            for (String pattern : PATTERNS) {
                SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
                format.setTimeZone(TimeZone.getTimeZone("GMT"));
                format.setLenient(false);
                ParsePosition position = new ParsePosition(0);
                Date date = format.parse(text, position);
                if (date != null && position.getIndex() == text.length()) {
                    return date.getTime();
                }
            }
        }
        throw new IllegalArgumentException("Not an HTTP date: " + timeString);
    }
}
