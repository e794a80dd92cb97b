/*
 * Reads and writes ISO 8601 text in UTC through a Calendar set to the UTC zone; the type flags
 * select the date part, the time part or both. stringToDate reads the date and the hour and minute
 * at fixed positions, then optional seconds, fraction and offset. dateToString always writes
 * seconds, milliseconds and a trailing Z.
 */
package com.bridato.kobjects.isodate;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/**
 * ISO 8601 dates as the services write them: "2014-03-01", "12:30:00.000Z" or both joined by 'T'.
 * A time without a zone is read as UTC.
 */
public final class IsoDate {

    /**
     * These are bit flags: DATE_TIME is DATE | TIME, and both methods test each bit with &.
     */
    public static final int DATE = 1;
    public static final int TIME = 2;
    public static final int DATE_TIME = 3;

    private IsoDate() {
    }

    public static Date stringToDate(String text, int type) {
        Calendar c = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        // clear() unsets every field, so parts absent from the text, such as seconds, take the
        // epoch values instead of the current time.
        c.clear();
        String time = text;
        if ((type & DATE) != 0) {
            c.set(Calendar.YEAR, Integer.parseInt(text.substring(0, 4)));
            c.set(Calendar.MONTH, Integer.parseInt(text.substring(5, 7)) - 1);
            c.set(Calendar.DAY_OF_MONTH, Integer.parseInt(text.substring(8, 10)));
            // Character 10 (the 'T') is skipped and the time starts after it; a date-only text
            // leaves an empty time string.
            time = text.length() > 11 ? text.substring(11) : "";
        }
        // When the time has fewer than five characters, only the date fields are set, and the
        // Calendar value is returned with no offset applied.
        if ((type & TIME) != 0 && time.length() >= 5) {
            c.set(Calendar.HOUR_OF_DAY, Integer.parseInt(time.substring(0, 2)));
            c.set(Calendar.MINUTE, Integer.parseInt(time.substring(3, 5)));
            int pos = 5;
            if (time.length() >= 8 && time.charAt(5) == ':') {
                c.set(Calendar.SECOND, Integer.parseInt(time.substring(6, 8)));
                pos = 8;
            }
            if (pos < time.length() && time.charAt(pos) == '.') {
                int end = pos + 1;
                while (end < time.length() && Character.isDigit(time.charAt(end))) {
                    end++;
                }
                // The fraction is padded or cut to three digits, so ".5" gives 500 ms and
                // ".123456" gives 123.
                String fraction = (time.substring(pos + 1, end) + "000").substring(0, 3);
                c.set(Calendar.MILLISECOND, Integer.parseInt(fraction));
                pos = end;
            }
            long offset = 0;
            // "+02:00" or "+0200" is 120 minutes, 7200000 ms. The fields were set as UTC, so a '+'
            // zone is subtracted and a '-' zone added to get the instant. "Z" or no zone leaves
            // the offset at 0.
            if (pos < time.length() && (time.charAt(pos) == '+' || time.charAt(pos) == '-')) {
                String zone = time.substring(pos + 1).replace(":", "");
                offset = (Integer.parseInt(zone.substring(0, 2)) * 60L + (zone.length() >= 4 ? Integer.parseInt(zone.substring(2, 4)) : 0)) * 60000L;
                if (time.charAt(pos) == '+') {
                    offset = -offset;
                }
            }
            return new Date(c.getTime().getTime() + offset);
        }
        return c.getTime();
    }

    public static String dateToString(Date date, int type) {
        Calendar c = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        c.setTime(date);
        StringBuffer out = new StringBuffer();
        if ((type & DATE) != 0) {
            // Calendar months are zero-based, hence the +1, and pad left-fills with zeros to the
            // given width, so March 1 2014 gives "2014-03-01".
            out.append(pad(c.get(Calendar.YEAR), 4)).append('-').append(pad(c.get(Calendar.MONTH) + 1, 2)).append('-').append(pad(c.get(Calendar.DAY_OF_MONTH), 2));
            if ((type & TIME) != 0) {
                out.append('T');
            }
        }
        if ((type & TIME) != 0) {
            out.append(pad(c.get(Calendar.HOUR_OF_DAY), 2)).append(':').append(pad(c.get(Calendar.MINUTE), 2)).append(':').append(pad(c.get(Calendar.SECOND), 2))
                    .append('.').append(pad(c.get(Calendar.MILLISECOND), 3)).append('Z');
        }
        return out.toString();
    }

    private static String pad(int value, int width) {
        String s = String.valueOf(value);
        while (s.length() < width) {
            s = "0" + s;
        }
        return s;
    }
}
