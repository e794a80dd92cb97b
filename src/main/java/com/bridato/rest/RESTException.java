package com.bridato.rest;

import com.bridato.lcc.platform.KeyValuePair;

import java.io.InputStream;

/**
 * A REST call that failed after the server answered: a status of 400 or more, an error body, a wrong
 * mime type or an unparsable body. Carries what was received.
 */
public class RESTException extends Exception {

    private final int statusCode;
    private final KeyValuePair[] headers;
    private final Object object;
    private final InputStream inputStream;

    public RESTException(RESTResponse response, Throwable cause) {
        this(response.getStatusCode(), response.getHeaders(), response.getObject(), response.getInputStream(), cause);
    }

    public RESTException(int statusCode, KeyValuePair[] headers, Object object, InputStream inputStream, Throwable cause) {
        super("HTTP status " + statusCode, cause);
        this.statusCode = statusCode;
        this.headers = headers;
        this.object = object;
        this.inputStream = inputStream;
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

    public InputStream getInputStream() {
        return inputStream;
    }
}
