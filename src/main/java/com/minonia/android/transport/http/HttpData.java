/*
 * Base for request payloads: holds name/value elements in insertion order, a version number and an
 * encoding, and turns a list of elements into a URL-encoded query string.
 */
package com.minonia.android.transport.http;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public abstract class HttpData {
    private final List<HttpElement> elements = new ArrayList<HttpElement>();
    private final List<String> names = new ArrayList<String>();
    private int version = 0;
    private String encoding = "";

    protected HttpData() {
    }

    public final List<HttpElement> getElements() {
        // Returns the live list, so changes by the caller show up in later query strings built
        // from it.
        return elements;
    }

    public final void addElement(String name, String value) {
        elements.add(new HttpElement(name, value));
    }


    public final List<String> getNames() {
        return names;
    }

    protected final String toQueryString(List<HttpElement> elements) {
        StringBuilder queryString = new StringBuilder();
        for (HttpElement element : elements) {
            // Null elements and elements with a null name or value are skipped without adding a
            // separator.
            if (element == null || element.getName() == null || element.getValue() == null)
                continue;
            // Names and values are URL-encoded (UTF-8, spaces as %20) and pairs are joined with
            // "&"; for example a=1 and b="x y" give "a=1&b=x%20y".
            if (queryString.length() > 0)
                queryString.append("&");
            queryString.append(encode(element.getName())).append("=").append(encode(element.getValue().toString()));
        }
        return queryString.toString();
    }

    private static String encode(String s) {
        try {
            // URLEncoder writes spaces as "+"; a literal plus in the input was already encoded as
            // %2B, so replacing "+" afterwards only touches spaces.
            return URLEncoder.encode(s, "UTF-8").replace("+", "%20");
        } catch (UnsupportedEncodingException e) {
            // every Java platform supports UTF-8
            throw new IllegalStateException(e);
        }
    }

    public final void setVersion(int version) {
        this.version = version;
    }

    public final int getVersion() {
        return version;
    }

    public final void setEncoding(String encoding) {
        this.encoding = encoding;
    }

}
