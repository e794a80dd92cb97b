package com.minonia.cloudsdk.utils.transport.http;

import com.minonia.cloudsdk.utils.Converter;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds request headers and the response status. Code 0 and an empty reason phrase mean no
 * response has been set yet.
 */
public abstract class HttpData {

    private final List<HttpElement> mHeaders = new ArrayList<HttpElement>();
    private final List<String> mHeadersToRemove = new ArrayList<String>();
    private final Converter mConverter;

    private int mResponseCode;
    private String mResponseReasonPhrase;

    protected HttpData(Converter converter) {
        mConverter = converter;
        mResponseCode = 0;
        mResponseReasonPhrase = "";
    }

    /**
     * Returns the live list, so changes by callers affect this object. Duplicate fields are kept
     * in insertion order.
     */
    public List<HttpElement> getHeaders() {
        return mHeaders;
    }

    /**
     * Adds a HTTP header field
     * 
     * @param field
     * @param value
     */
    public void addHttpHeader(final String field, final String value) {
        mHeaders.add(new HttpElement(field, value));
    }

    /**
     * Only records the name for later removal. mHeaders itself is left unchanged.
     */
    public void removeHeader(final String value) {
        mHeadersToRemove.add(value);
    }

    public List<String> getHeadersToRemove() {
        return mHeadersToRemove;
    }

    /**
     * No encoding or null filtering. For example, [a=1, b=2] gives "a=1&b=2&" with a trailing '&',
     * and a null value is written as "null".
     */
    protected String listToString(List<HttpElement> toChange) {
        final StringBuilder sb = new StringBuilder();
        for (HttpElement httpElement : toChange) {
            sb.append(httpElement.getKey()).append("=").append(httpElement.getValue()).append("&");
        }
        return sb.toString();
    }

    protected String listToStringEncoded(final List<HttpElement> toChange) {
        final StringBuilder sb = new StringBuilder();
        for (HttpElement httpElement : toChange) {
            // Null elements, keys or values are skipped silently. The whole "key=value&" string,
            // separators included, goes through the converter.
            if (httpElement != null && httpElement.getKey() != null && httpElement.getValue() != null)
                sb.append(mConverter.encodeUrlSpaces(httpElement.getKey() + "=" + httpElement.getValue().toString() + "&"));
        }
        return sb.toString();
    }

    /**
     * Sets the HTTP response code
     * 
     * @param responseCode the HTTP response code to set
     */
    public void setResponseCode(int responseCode) {
        mResponseCode = responseCode;
    }

    /**
     * Returns the HTTP response code
     * 
     * @return the HTTP response code
     */
    public int getResponseCode() {
        return mResponseCode;
    }

    /**
     * Sets the HTTP response reason phrase
     * 
     * @param responseReasonPhrase the HTTP response reason phrase to set
     */
    public void setResponseReasonPhrase(String responseReasonPhrase) {
        mResponseReasonPhrase = responseReasonPhrase;
    }

    /**
     * Returns the HTTP response reason phrase
     * 
     * @return the HTTP response reason phrase
     */
    public String getResponseReasonPhrase() {
        return mResponseReasonPhrase;
    }
}
