package com.bridato.rest;

import com.bridato.lcc.platform.KeyValuePair;

import java.io.InputStream;

/**
 * A REST reply: status, headers, and either the parsed model object or the unparsed body stream.
 */
public class RESTResponse {

    private final int statusCode;
    private final KeyValuePair[] headers;
    private Object object;
    private InputStream inputStream;

    public RESTResponse(int statusCode, KeyValuePair[] headers) {
        this(statusCode, headers, null);
    }

    public RESTResponse(int statusCode, KeyValuePair[] headers, Object object) {
        this.statusCode = statusCode;
        this.headers = headers;
        this.object = object;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public KeyValuePair[] getHeaders() {
        return headers;
    }

    public Object getObject() {
        return object;
    }

    public void setObject(Object object) {
        this.object = object;
    }

    /** The parsed body; the same value as getObject. */
    public Object getBody() {
        return object;
    }

    public InputStream getInputStream() {
        return inputStream;
    }

    public void setInputStream(InputStream inputStream) {
        this.inputStream = inputStream;
    }
}
