/*
 * Describes a date range for facet requests as three strings (gap, start and end), fixed at
 * construction since there are no setters. fillRequest copies them, URL-encoded, into request
 * variables; getStart reformats the start date for display; appendRangeInfoDto writes them into a
 * caller's key builder. equals compares the three strings, and hashCode, cached after first use,
 * is taken from toString, so the two agree.
 */
package com.minonia.cloudsdk.impl.pdstorage.media.dv.user.req.dto.query;

import android.text.TextUtils;

import com.minonia.cloudsdk.utils.Converter;
import com.minonia.cloudsdk.utils.transport.http.HttpRequestData;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/*--------------------- Class RangeInfoDto -----------------------*/
/**
 * RangeInfoDto entity stores info to request facets by intervals
 */
public class RangeInfoDto implements Serializable {

    /**
     * Pattern used by getStart: a two-digit month, a space and a four-digit year, formatted with
     * the US locale.
     */
    public static final String LOCAL_DATE_FORMAT = "MM yyyy";

    public static final String RANGE_GAP_1MONTH = "+1MONTH";

    public static final String RANGE_DEFAULT_START = "NOW/YEAR-2100YEARS";

    public static final String RANGE_DEFAULT_END = "NOW/MONTH+3000YEARS";

    private static final String KEY_RANGE = "range";

    private static final String KEY_GAP = "rangeGap";

    private static final String KEY_START = "rangeStart";

    private static final String KEY_END = "rangeEnd";

    private static final String TAG = "RangeInfoDto";

    private static final long serialVersionUID = 1L;

    private String gap;

    private String start;

    private String end;

    private static final String coma = ", "; // $NON-NLS-1$

    // cache for the hashCode
    protected transient int mHashCode = 0;

    public RangeInfoDto() {
        // empty default constructor
    }

    public RangeInfoDto(String gap, String start, String end) {
        super();
        this.gap = gap;
        this.start = start;
        this.end = end;
    }

    /**
     * Returns an empty string whenever the converter throws ParseException, so callers cannot tell
     * a failed parse from a missing date.
     */
    public String getStart(Converter converter) {
        Date date = null;
        String result = "";
        try {
            date = converter.stringDateToDate(start);
            result = new SimpleDateFormat(LOCAL_DATE_FORMAT, Locale.US).format(date);
        } catch (ParseException pe) {
            // do nothing
        }
        return result;
    }

    public void fillRequest(Converter converter, HttpRequestData requestData) {
        // Adds nothing unless the request and all three range values are present; a half-filled
        // range is skipped whole rather than sent partially.
        if ((requestData != null) && (gap != null) && (start != null) && (end != null)) {
            // filling range facets details
            requestData.addVar(KEY_RANGE, "true");
            requestData.addVar(KEY_GAP, converter.encodeUrlEx(gap));
            requestData.addVar(KEY_START, converter.encodeUrlEx(start));
            requestData.addVar(KEY_END, converter.encodeUrlEx(end));
            // The sort value is added literally, not passed through encodeUrlEx like the range
            // values.
            requestData.addVar("sort", "value+desc");
        }
    }

    /*--------------------- Class Methods---------------------------------*/
    @Override
    public String toString() {
        return "{" // $NON-NLS-1$
                + "gap=" + gap + coma // $NON-NLS-1$
                + "start=" + start // $NON-NLS-1$
                + coma + "end=" + end // $NON-NLS-1$
                + "}"; // $NON-NLS-1$
    }

    /**
     * appends a representation of all members to a StringBuilder
     *
     * @param builder
     *            StringBuilder
     */
    public void appendRangeInfoDto(final StringBuilder builder) {
        // Builds RangeInfoDto hash
        builder.append('@');
        // Null and empty members both append nothing, so only the '@' separators mark each slot; a
        // range with all three unset appends "@@@".
        if (!TextUtils.isEmpty(gap)) {
            builder.append(gap);
        }
        builder.append('@');
        if (!TextUtils.isEmpty(start)) {
            builder.append(start);
        }
        builder.append('@');
        if (!TextUtils.isEmpty(end)) {
            builder.append(end);
        }
    }

    @Override
    public int hashCode() {
        // Zero means not yet computed; a string whose hash really is 0 is simply recomputed on
        // each call. The field is transient, so a deserialized copy starts at 0 and rebuilds it.
        if (mHashCode == 0) {
            mHashCode = toString().hashCode();
        }
        return mHashCode;
    }

    @Override
    public boolean equals(final Object obj) {
        if (obj instanceof RangeInfoDto) {
            final RangeInfoDto rangeInfo = (RangeInfoDto) obj;
            return TextUtils.equals(gap, rangeInfo.gap) && TextUtils.equals(start, rangeInfo.start)
                    && TextUtils.equals(end, rangeInfo.end);
        }
        return false;
    }

}
