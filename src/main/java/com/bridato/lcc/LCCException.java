package com.bridato.lcc;

import com.bridato.lcc.platform.KeyValuePair;

import java.io.InputStream;

/**
 * A service call that the server refused: carries the HTTP status, headers, the parsed error object and the body.
 */
public class LCCException extends Exception {

    private final int statusCode;
    private final KeyValuePair[] headers;
    private final Object object;
    private final InputStream inputStream;

    public LCCException(int statusCode, KeyValuePair[] headers, Object object, InputStream inputStream, Throwable cause) {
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
