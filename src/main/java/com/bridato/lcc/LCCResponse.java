/*
 * Holds the status, headers, parsed body and raw stream of a finished call. They are set directly
 * or copied from a REST-layer response or exception, and none of the fields change after
 * construction.
 */
package com.bridato.lcc;

import com.bridato.lcc.platform.KeyValuePair;
import com.bridato.rest.RESTException;
import com.bridato.rest.RESTResponse;

import java.io.InputStream;

/**
 * Outcome of a successful service call: status, headers, the parsed model object and/or the raw body stream.
 */
public class LCCResponse {

    private final int statusCode;
    private final KeyValuePair[] headers;
    /**
     * body is the parsed model object and inputStream the raw body; the constructor checks neither
     * for null.
     */
    private final Object body;
    private final InputStream inputStream;

    public LCCResponse(int statusCode, KeyValuePair[] headers, Object body, InputStream inputStream) {
        this.statusCode = statusCode;
        this.headers = headers;
        this.body = body;
        this.inputStream = inputStream;
    }

    public LCCResponse(RESTResponse response) {
        this(response.getStatusCode(), response.getHeaders(), response.getObject(), response.getInputStream());
    }

    /**
     * Copies the same four parts from a RESTException, so an error reply can be passed on in the
     * same shape as a successful one.
     */
    public LCCResponse(RESTException exception) {
        this(exception.getStatusCode(), exception.getHeaders(), exception.getObject(), exception.getInputStream());
    }

    public int getStatusCode() {
        return statusCode;
    }

    public KeyValuePair[] getHeaders() {
        return headers;
    }

    public Object getBody() {
        return body;
    }

    public InputStream getInputStream() {
        return inputStream;
    }
}
