package com.minonia.android.instrumentation.events;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * The start or the end of a page: event "StartPage" or "EndPage" with the page name and, when
 * known, the lcid.
 */
public class PageEvent extends Event implements IConstants {

    public PageEvent(String lcid, String page, boolean start) {
        super(start ? EVENT_START_PAGE : EVENT_END_PAGE, buildParameters(lcid, page));
    }

    private static Map<String, String> buildParameters(String lcid, String page) {
        Map<String, String> parameters = new HashMap<String, String>();
        if (!TextUtils.isEmpty(lcid)) {
            parameters.put(PARAM_LCID, lcid);
        }
        parameters.put(PARAM_PAGE, page);
        return parameters;
    }
}
