/*
 * Collects path segments in order and joins them in buildUri. A joint gets one slash whether the
 * text before it ends with one, the segment starts with one, both or neither. Each "{name}" in a
 * segment is replaced with the encoded value from the given table, and the query parameters that
 * have a value are appended. The builder keeps its segments, so buildUri can be called more than
 * once. httpUtils supplies the encoding for template values and for query keys and values.
 */
package com.bridato.http;

import com.bridato.lcc.platform.KeyValuePair;

import java.util.Hashtable;
import java.util.Vector;

/**
 * Joins path segments with single slashes and fills "{name}" templates with URL-encoded values.
 */
public class UriBuilder {

    private final HttpUtils httpUtils;
    private final Vector segments = new Vector();

    public UriBuilder(HttpUtils httpUtils) {
        this.httpUtils = httpUtils;
    }

    public void addPathSegment(String segment) {
        segments.addElement(segment);
    }

    /**
     * Builds the URI; a template whose value is missing is left out with its segment text as is.
     * The query parameters, when given, are appended encoded.
     */
    public String buildUri(Hashtable templateValues, KeyValuePair[] queryParameters) {
        StringBuffer uri = new StringBuffer();
        for (int i = 0; i < segments.size(); i++) {
            String segment = (String) segments.elementAt(i);
            if (uri.length() > 0 && uri.charAt(uri.length() - 1) == '/' && segment.startsWith("/")) {
                segment = segment.substring(1);
            } else if (uri.length() > 0 && uri.charAt(uri.length() - 1) != '/' && !segment.startsWith("/")) {
                uri.append('/');
            }
            uri.append(fill(segment, templateValues));
        }
        if (queryParameters != null) {
            char separator = '?';
            for (int i = 0; i < queryParameters.length; i++) {
                // A parameter with a null value is skipped and does not use up the '?', so the
                // first parameter that is kept still opens the query.
                if (queryParameters[i].getValue() != null) {
                    uri.append(separator).append(httpUtils.encode(queryParameters[i].getKey())).append('=').append(httpUtils.encode(queryParameters[i].getValue()));
                    separator = '&';
                }
            }
        }
        return uri.toString();
    }

    private String fill(String segment, Hashtable templateValues) {
        StringBuffer out = new StringBuffer();
        int from = 0;
        int open;
        // Templates are scanned left to right. A '{' with no later '}' stops the scan, and the
        // rest is copied as written. A name missing from the table leaves "{name}" itself in the
        // output.
        while ((open = segment.indexOf('{', from)) >= 0) {
            int close = segment.indexOf('}', open);
            if (close < 0) {
                break;
            }
            out.append(segment.substring(from, open));
            Object value = templateValues != null ? templateValues.get(segment.substring(open + 1, close)) : null;
            out.append(value != null ? httpUtils.encode(value.toString()) : segment.substring(open, close + 1));
            from = close + 1;
        }
        out.append(segment.substring(from));
        return out.toString();
    }
}
