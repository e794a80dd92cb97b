/*
 * Converts strings to and from the values the SDK works with: numbers, booleans, paths, dates in
 * several server formats, durations, byte sizes, and URL, query and XML text. Date parsing tries a
 * fixed list of UTC formatters, while display formatting uses the device's own date and time
 * formats taken from the Context. The cloud-mode URL encoder backslash-escapes every entry of the
 * special-character list before percent-encoding, and decodeStringWithEscapeCharacters undoes both
 * steps. Both lists are built once by the constructor and read by every later call on the
 * instance.
 */
package com.minonia.cloudsdk.utils;

import android.content.Context;
import android.text.TextUtils;

import com.minonia.cloudsdk.impl.pdstorage.media.dv.user.repo.Path;
import com.minonia.cloudsdk.utils.units.ByteUnit;
import com.minonia.cloudsdk.utils.units.UnitValuePair;
import com.minonia.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.text.StringCharacterIterator;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * class Provides various functions helping to decode/encode
 * different values
 * that are used by API i.e. media item RWD ...
 *
 */
public class Converter {
    /**
     * Source of the device date and time formats used by the format methods and the legacy parser.
     */
    private final Context mContext;
    private final Log mLog;
    private static final long SIZE_UNIT = 1024;
    /**
     * Seconds per minute, used by formatLength to split a duration into minutes and seconds.
     */
    private static final long TIME_UNIT = 60;
    /**
     * Seconds below which formatLength pads with a zero, so 5 seconds prints as ":05".
     */
    private static final long FORMAT_TIME_UNIT = 10;
    private final static String LOG_TAG =  Converter.class.getSimpleName();
    /**
     * Candidate patterns for stringDateToDate, tried in the order they are added.
     */
    private final List<SimpleDateFormat> mListOfDateFormaters = new ArrayList<>();
    /**
     * Tokens escaped with a backslash in cloud-mode encoding and unescaped when decoding; the list
     * order is the replacement order.
     */
    private final List<String> mSpecialCharacters = new ArrayList<>();

    /**
     * The constructor for the converter object
     *
     * @param context
     * @param log
     */
    public Converter(Context context, Log log) {
        mContext = context;
        mLog = log;
        // Both lists must be filled before any conversion runs, since the parse and encode methods
        // only read them.
        populateDateFormatters();
        populateSpecialCharacters();
    }


    private void populateDateFormatters(){
        mListOfDateFormaters.add(new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'.'SSS'Z'",Locale.US));
        mListOfDateFormaters.add(new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'.'SSS",Locale.US));
        mListOfDateFormaters.add(new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'.'SS'Z'",Locale.US));
        mListOfDateFormaters.add(new SimpleDateFormat("yyyy-MM-dd' 'HH:mm:ss",Locale.US));
        mListOfDateFormaters.add(new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'",Locale.US));
        mListOfDateFormaters.add(new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'",Locale.US));
        mListOfDateFormaters.add(new SimpleDateFormat("dd/MM/yyyy hh:mm aa", Locale.US));
        //Handle dates with UTC
        for(SimpleDateFormat format: mListOfDateFormaters){
            // Every pattern is read as UTC, so a string with no zone marker, such as the
            // space-separated one, is also taken as UTC rather than device time.
            format.setTimeZone(TimeZone.getTimeZone("UTC"));
        }
    }

    private void populateSpecialCharacters()
    {
        // Backslash has to stay first: replacements run in list order, so backslashes added later
        // in front of other characters are not escaped a second time.
        mSpecialCharacters.add("\\");
        mSpecialCharacters.add("+");
        mSpecialCharacters.add("-");
        // These are matched as pairs, so a single '&' or '|' is left unescaped.
        mSpecialCharacters.add("&&");
        mSpecialCharacters.add("||");
        mSpecialCharacters.add("!");
        mSpecialCharacters.add("(");
        mSpecialCharacters.add(")");
        mSpecialCharacters.add("{");
        mSpecialCharacters.add("}");
        mSpecialCharacters.add("[");
        mSpecialCharacters.add("]");
        mSpecialCharacters.add("^");
        mSpecialCharacters.add("\"");
        mSpecialCharacters.add("~");
        mSpecialCharacters.add("*");
        mSpecialCharacters.add("?");
        mSpecialCharacters.add(":");
        // An escaped space becomes "\ ", which URLEncoder turns into "%5C+" and the cloud encoder
        // then rewrites to "%5C%20".
        mSpecialCharacters.add(" ");
    }

    public Path stringToPath(String data) {
        return new Path(data);
    }

    public boolean stringToBoolean(String aData) {
        // True only for "true" in any letter case; null and every other text give false.
        return Boolean.valueOf(aData);
    }

    public long stringToLong(String aData) throws ParseException {
        long longVal = 0;

        try {
            // Null, non-numeric text and values beyond the long range all surface as a
            // ParseException with error offset 0.
            longVal = Long.valueOf(aData);
        } catch(NumberFormatException nfe) {
            throw new ParseException(nfe.getMessage(), 0);
        }

        return longVal;
    }

    public int stringToInt(String aData) {
        int intVal = 0;

        try {
            // Any unparsable input, null included, yields 0, so a failure looks the same as a real
            // "0".
            intVal = Integer.valueOf(aData);
        } catch(NumberFormatException nfe) {
        }

        return intVal;
    }

    public Date stringDateToDate(final String dateString) throws ParseException {
        // The first pattern that parses wins, and parse(String) ignores any text after what it
        // matched, so the list order decides which pattern reads a given string.
        for(SimpleDateFormat format: mListOfDateFormaters){
            try {
                return  format.parse(dateString);
            } catch (ParseException parsEx) {
                continue;
            }
        }
        // Reached only when no pattern matched; the error offset is 1.
        throw new ParseException("Date parse exception", 1);
    }

    public String formatAsDate(final Date date, boolean local) {
        String dateString = "";
        if (date != null) {
            try {
                // Uses the device's short date format for its locale, then switches to UTC unless
                // local is true, so the same Date can print as a different day near midnight.
                final DateFormat format = android.text.format.DateFormat.getDateFormat(mContext);
                if(!local) format.setTimeZone(TimeZone.getTimeZone("UTC"));
                dateString = format.format(date);
            } catch (NullPointerException e) {
                // ignore
            }
        }
        // A null date gives an empty string, not null.
        return dateString;
    }

    public String formatAsTime(final Date date, boolean local) {
        String timeString = "";
        if (date != null) {
            try {
                // The time follows the device's 12- or 24-hour setting.
                final DateFormat timeFormat = android.text.format.DateFormat.getTimeFormat(mContext);
                if(!local) timeFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
                timeString = timeFormat.format(date);
            } catch (NullPointerException ignored) {
                // ignore
            }

        }
        return timeString;
    }

    public String formatAsDate(final Date date){
        return formatAsDate(date, false);
    }

    public String formatAsTime(final Date date){
        return formatAsTime(date, false);
    }

    public String formatDateAndTime(final Date date, boolean local){
        String dateTime = "";
        try {
            // Date and time are formatted separately with the same time-zone choice and joined by
            // one space.
            dateTime = date==null ? "" : formatAsDate(date, local) + " " + formatAsTime(date, local);
        }catch (NullPointerException npe){}
        return dateTime ;
    }

    public String formatDateAndTime(final Date date){
        return formatDateAndTime(date, false);
    }

    /**
     *
     * @param dateTime Do NOT use this function as all the dates returned out of here are in default timezone
     */
    @Deprecated
    public Date stringDateAndTimeToDate(final String dateTime) throws ParseException {
        if(TextUtils.isEmpty(dateTime)) {
            throw new ParseException("unsupported format: "+dateTime, 0);
        }
        TimeZone.setDefault(null) ; //Good code here ???
        // Splits on single spaces: two parts mean a date and a 24-hour time, three mean a date, a
        // time and an AM/PM marker; any other count is rejected.
        final String[] parts = dateTime.split(" ");

        if(parts.length == 2) {
            // Parsing the date part with the device date format gives midnight of that day, to
            // which the time of day in milliseconds is added.
            final Date dateAsData = android.text.format.DateFormat.getDateFormat(mContext).parse(parts[0]);
            long time = getTimeMilliseconds(parts[1], null);
            int timeZoneOffset = 0;
            // -1 means the time could not be split into integer hours and minutes, so the device
            // time format parses it instead; if that reads 09:05 in a UTC+2 zone, getTime gives
            // 25,500,000 ms, and adding the 7,200,000 ms offset gives 32,700,000 ms again.
            if(time == -1) {
                final Date date = android.text.format.DateFormat.getTimeFormat(mContext).parse(parts[1]);
                time = date.getTime();
                timeZoneOffset = TimeZone.getDefault().getOffset(System.currentTimeMillis());
            }
            mLog.d(LOG_TAG, "The date is: "+ new Date(dateAsData.getTime()+time)+ "  tzOffset "+timeZoneOffset);

            return new Date(dateAsData.getTime()+time+timeZoneOffset);

        } else if(parts.length == 3) {
            final Date dateAsData = android.text.format.DateFormat.getDateFormat(mContext).parse(parts[0]);
            // The third part is the AM/PM marker handed to getTimeMilliseconds.
            long time = getTimeMilliseconds(parts[1], parts[2]);
            int timeZoneOffset = 0;
            if(time == -1) {
                final Date date = android.text.format.DateFormat
                        .getTimeFormat(mContext).parse(parts[1] + " " + parts[2]);
                time = date.getTime();
                timeZoneOffset = TimeZone.getDefault().getOffset(System.currentTimeMillis());
            }

            mLog.d(LOG_TAG, "The date is: " + new Date(dateAsData.getTime() + time) + "  tzOffset " + timeZoneOffset);

            return new Date(dateAsData.getTime()+time+timeZoneOffset);

        } else {
            throw new ParseException("unsupported format: "+dateTime, 0);
        }
    }

    /**
     * The first non-digit character separates hours from minutes; for example, "9:05" gives
     * (9*3600 + 5*60)*1000 = 32,700,000 ms. "PM" adds 12 hours to hours 1-11, and "12 AM" becomes hour 0. Returns 0 for empty input and -1
     * when either part is not an integer.
     */
    private long getTimeMilliseconds(final String aTime, final String amPm) {
        if (!TextUtils.isEmpty(aTime)) {
            String hoursString, minutesString;
            int splitPos = -1;

            for(int i=0; i < aTime.length(); i++){
                char c = aTime.charAt(i);
                if(!Character.isDigit(c)) {
                    splitPos = i;
                    break;
                }
            }

            // Text with no separator, such as "905", returns -1 so the caller falls back to the
            // device time format.
            if(splitPos < 0) {
                return -1;
            } else {
                hoursString = aTime.substring(0, splitPos).trim();
                // Minutes are everything after the separator and are not range-checked, so "9:75"
                // gives 9 hours plus 75 minutes, while "9:05x" fails to parse and returns -1.
                minutesString = aTime.substring(splitPos+1, aTime.length());
            }

            int hours = -1, minutes = -1;
            try {
                hours = Integer.parseInt(hoursString);
                minutes = Integer.parseInt(minutesString);
            } catch (Exception ex) {
                return -1;
            }

            if(hours == -1 || minutes == -1) return -1;

            if (!TextUtils.isEmpty(amPm)) {
                if ("PM".equalsIgnoreCase(amPm) && hours != 12) {
                    hours += 12;
                } else if ("AM".equalsIgnoreCase(amPm) && hours == 12) {
                    hours = 0;
                }
            }

            final long time = ((hours*3600) + (minutes*60))*1000;
            mLog.d(LOG_TAG, hours + ":" + minutes + ":" + time + "  " + aTime + "  " + amPm);
            return time;
        } else {
            return 0;
        }
    }

    public String streamToString(InputStream inputStream) throws IOException {
        String bufferedStrChunk;
        // Reads with the platform default charset, and readLine drops line terminators, so the
        // lines are run together with no separator; closing the stream is left to the caller.
        final BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
        final StringBuilder stringBuilder = new StringBuilder();
        while((bufferedStrChunk = bufferedReader.readLine()) != null) {
            stringBuilder.append(bufferedStrChunk);
        }

        return stringBuilder.toString();
    }

    public String decodeUrl(final String url) {
    	String decodedUrl = url;
    	
    	if(url!=null) {
    		try {
    			// URLDecoder turns '+' into a space as well as decoding %XX sequences; on an
    			// invalid sequence the original string is returned.
    			decodedUrl = java.net.URLDecoder.decode(url, "UTF-8");
	    	} catch (final java.io.UnsupportedEncodingException ex) {
	    		final Object[] params = new Object[1];
	    		params[0] = ex.getMessage();
	    		mLog.w(LOG_TAG, "Unsupported encoding exception: ", params);
	    	} catch (final IllegalArgumentException exe) {
	    		//invalid escape sequence, keep the url as is
	    	}
    	}
    	return decodedUrl;
    }

    public String decodeUrlWithEscapeCharacters(String url) {
        if(url!=null) {
            // The order matters: a literal '+' is first protected as %2B so it survives decoding,
            // and only then does %20 become '+'. "a+b%20c" becomes "a%2Bb+c" and decodes to "a+b
            // c".
            url = url.replace("+", "%2B");
            url = url.replace("%20", "+");
            // %5C is the encoded backslash that the cloud encoder adds, so removing it drops those
            // escapes before decoding.
            url = url.replace("%5C", "");

            try {
                Object[] params = new Object[1];
                params[0] = url;
                mLog.w(LOG_TAG, "decodeUrlWithEscapeCharacters url now is ", params);

                url = java.net.URLDecoder.decode(url, "UTF-8");
            } catch (java.io.UnsupportedEncodingException ex) {
                Object[] params = new Object[1];
                params[0] = ex.getMessage();
                mLog.w(LOG_TAG, "Unsupported encoding exception: ", params);
            } catch (IllegalArgumentException exe) {
                //invalid escape sequence, keep the url as is
            }
            Object[] params = new Object[1];
            params[0] = url;
            mLog.w(LOG_TAG, "decodeUrlWithEscapeCharacters url returns ", params);
        }
        return url;
    }


    // The second parameter applies only within coder.
    // use coder relative to cloud URL encoding. Other code should use default params
    public String encodeUrl(String url, boolean cloudmode) {
        // Cloud mode backslash-escapes the special characters and uses UTF-8; otherwise plain
        // single-argument encoding is used.
        return (cloudmode)? encodeUrlwithEscapeCharacters(url): simpleEncodeUrl(url);
    }

    public String encodeUrl(String url) {
        return encodeUrl(url, false);
    }

    private String encodeUrlwithEscapeCharacters(String url) {

        String encodedUrl = null;
        if(url!=null && url.length() > 0)
        {
            Object[] params = new Object[1];
            params[0] = url;
            mLog.d(LOG_TAG,"The encoded url to be fix is ", params);
            String decodedUrl = decodeUrlWithEscapeCharacters(url);
            URL decodedUrlObject = null;
            try {
                // The original string, not the decoded one, is checked for URL syntax; a failure
                // leaves decodedUrlObject null, which forces the encoding branch.
                decodedUrlObject = new URL(url);
            } catch (MalformedURLException e)
            {

            } catch (StringIndexOutOfBoundsException e)
            {

            }
            // Encoding is skipped only when the input is a valid URL and decoding changed it,
            // meaning it is already percent-encoded; in that case the input is returned as is.
            if (decodedUrl == null || decodedUrl.length() == 0 || url.equalsIgnoreCase(decodedUrl) || decodedUrlObject == null)
            {
                // escape the special characters and encode the url
                for(String special: getSpecialCharacters())
                    url = url.replace(special, "\\"+special);

                try {
                    encodedUrl = java.net.URLEncoder.encode(url, "UTF-8");
                } catch (java.io.UnsupportedEncodingException ex) {
                    Object[] params1 = new Object[1];
                    params1[0] = ex.getMessage();
                    mLog.w(LOG_TAG,"Unsupported encoding exception: ", params1);
                    encodedUrl = java.net.URLEncoder.encode(url);
                }
                // Restores escaped spaces as %20: "a b" becomes "a\ b", then "a%5C+b", then
                // "a%5C%20b".
                encodedUrl = encodedUrl.replace("%5C"+"+", "%5C"+"%20");
            }else encodedUrl = url;
            Object[] params1 = new Object[1];
            params1[0] = encodedUrl;
            mLog.d(LOG_TAG,"The encoded url is ", params1);
        }
        // Null or empty input returns null.
        return encodedUrl;
    }

    public String decodeStringWithEscapeCharacters(String str) {
        try {
            str = java.net.URLDecoder.decode(str, "UTF-8");

        } catch (Exception ex) {
            final Object[] params = new Object[1];
            params[0] = str;
            mLog.w(LOG_TAG, "exception decoding String with escape characters ex: ", params);
        }
        // After the full decode these sequences remain only if the text was encoded twice: "%2520"
        // decodes to "%20" and then becomes a space.
        str = str.replace("%5C", "");
        str = str.replace("%20", " ");
        str = str.replace("%26", "&");
        str = str.replace("%28", "(");
        str = str.replace("%29", ")");
        // Undoes the backslash escapes in the list order, so "a%5C%20b" ends up as "a b".
        for(String special: getSpecialCharacters())
        {
            str = str.replace("\\" + special, special);
        }

        return str;
    }

    public String encodeUrlEx(String url) {
        String encodedUrl = simpleEncodeUrl(url);
        // URLEncoder leaves '*' unencoded, so it is percent-encoded here by hand.
        encodedUrl = encodedUrl.replace("*", "%2A");
        encodedUrl = encodedUrl.replace(":", "%3A");
        return encodedUrl;
    }


    // encode method for URL, used NOT relative to cloud: use default params from Java
    private String simpleEncodeUrl(String url) {

        String encodedUrl = null;
        if(url!=null) {
            // The single-argument URLEncoder.encode uses the platform default charset and turns
            // spaces into '+'; null input stays null.
            encodedUrl = java.net.URLEncoder.encode(url);
        }
        Object[] params1 = new Object[1];
        params1[0] = encodedUrl;
        mLog.d(LOG_TAG,"The encoded url is ", params1);
        return encodedUrl;
    }

    public String encodeUrlSpaces(String url) {
        // Only spaces are encoded; every other character is left as is.
        return (url!=null)? url.replace(" ", "%20") : null;
    }

    public String http2https(String url) {
        // Replaces every occurrence in the string, not just the leading scheme.
        return (url!=null)? url.replace("http://", "https://") : null;
    }

    public String https2http(String url) {
        return (url!=null)? url.replace("https://", "http://") : null;
    }

    public String formatLength(String str_length) {
        // The text is read as milliseconds; non-numeric text throws NumberFormatException.
        return (str_length == null) ? null : formatLength(Long.parseLong(str_length));
    }

    public String formatLength(long ms_length) {
        // Formats as minutes:seconds with no hour part: 125,000 ms is 125 s, giving "2:05", and
        // 3,725,000 ms gives "62:05".
        final long sec_length = ms_length/1000;
        final long residual = sec_length%TIME_UNIT;
        return "" + sec_length/TIME_UNIT + ((residual<FORMAT_TIME_UNIT) ? ":0" : ":") + residual;
    }

    /**
     * Only '&' is replaced, so existing entities such as "&lt;" become "&amp;lt;".
     */
    public String encodeBodyAmpersand(String body) {
    	return (body!=null)? body.replace("&", "&amp;") : null;
    }
    
    /**
     * Escapes the five XML special characters. '&' is escaped too, so an input already containing
     * "&amp;" comes out as "&amp;amp;".
     */
    public String forXML(String value) {
        final StringBuilder result = new StringBuilder();
        final StringCharacterIterator iterator = new StringCharacterIterator(value);
        // For an empty string current() already returns DONE, so the result is empty.
        char character =  iterator.current();
        while (character != StringCharacterIterator.DONE ){
          if (character == '<') {
            result.append("&lt;");
          }
          else if (character == '>') {
            result.append("&gt;");
          }
          else if (character == '\"') {
            result.append("&quot;");
          }
          else if (character == '\'') {
            result.append("&#039;");
          }
          else if (character == '&') {
             result.append("&amp;");
          }
          else {
            //the char is not a special one
            //add it to the result as is
            result.append(character);
          }
          character = iterator.next();
        }
        return result.toString();
      }

    private List<String> getSpecialCharacters(){
        return mSpecialCharacters;
    }

    public String monthDayAndTimeToString(final Date date) {
        String timeString = "";
        try {
            if (date != null) {
                // Uses US month names and AM/PM markers in the device's default time zone, unlike
                // the UTC parsers above.
                timeString = (new SimpleDateFormat("MMMM d, h:mm aaa", Locale.US)).format(date);
            }
        } catch (NullPointerException e) {
            // ignore
        } catch (Exception e) {
            // ignore
        }
        return timeString;
    }

    private String getSuffix(Date date) {
        // Reads the day of the month in the default time zone and returns the suffix in quotes so
        // it can be embedded as literal text in a SimpleDateFormat pattern; days 11 to 13 fall to
        // the default and get "th".
        DateFormat formatter = new SimpleDateFormat("dd", Locale.US);
        int day = Integer.parseInt(formatter.format(date));
        switch(day){
            case 1:
            case 21:
            case 31:
                return "'st'";
            case 2:
            case 22:
                return "'nd'";
            case 3:
            case 23:
                return "'rd'";
            default:
                return "'th'";
        }
    }

    public String encodeURIComponent(String urlParameter) {
        String encodedURIComponent;
        try {
            // Spaces become %20 instead of '+', and ! ' ( ) / ~ are put back literally: "a b/c" is
            // encoded to "a+b%2Fc" and returned as "a%20b/c".
            encodedURIComponent = URLEncoder.encode(urlParameter, "UTF-8")
                    .replaceAll("\\+", "%20")
                    .replaceAll("\\%21", "!")
                    .replaceAll("\\%27", "'")
                    .replaceAll("\\%28", "(")
                    .replaceAll("\\%29", ")")
                    .replaceAll("\\%2F", "/")
                    .replaceAll("\\%7E", "~");
        } catch (UnsupportedEncodingException ignored) {
            // If UTF-8 were unavailable, the parameter is returned unencoded.
            encodedURIComponent = urlParameter;
        }
        return encodedURIComponent;
    }

    public String trimWildcards(String wildcardValue) {
        StringBuilder wildcardValueBuilder = new StringBuilder(wildcardValue);
        // Only trailing asterisks are removed: "ab**" gives "ab", "***" gives "", and "*ab" is
        // unchanged.
        while (wildcardValueBuilder.length() > 0 && wildcardValueBuilder.charAt(wildcardValueBuilder.length() - 1) == '*') {
            wildcardValueBuilder.deleteCharAt(wildcardValueBuilder.length() - 1);
        }
        return wildcardValueBuilder.toString();
    }

    public UnitValuePair truncateSize(long size) {
        double value = size;
        ByteUnit unit = null;

        double helperSize;
        // Each step divides by 1024 and stops at the first unit whose value is below 1024;
        // negative sizes stay in BYTES.
        if (value < 1024) {
            unit = ByteUnit.BYTES;
        } else if ((helperSize = value / 1024) < 1024) {
            // Kilobytes are rounded to whole numbers, so 1,048,575 bytes gives 1024 KB rather than
            // moving up to megabytes.
            value = Math.round(helperSize);
            unit = ByteUnit.KILO_BYTES;
        } else if ((helperSize = helperSize / 1024) < 1024) {
            // Megabytes and larger keep one decimal: 1,572,864 bytes is 1536 KB, which is 1.5 MB.
            value = Math.round(helperSize * 10) / 10.0;
            unit = ByteUnit.MEGA_BYTES;
        } else if ((helperSize = helperSize / 1024) < 1024) {
            value = Math.round(helperSize * 10) / 10.0;
            unit = ByteUnit.GIGA_BYTES;
        } else if ((helperSize = helperSize / 1024) < 1024) {
            value = Math.round(helperSize * 10) / 10.0;
            unit = ByteUnit.TERA_BYTES;
        } else {
            // Sizes of 1024 TB or more come back with a null unit and the value -1.
            value = -1;
        }
        return new UnitValuePair(unit, value);
    }
}
