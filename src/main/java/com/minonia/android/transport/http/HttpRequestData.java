package com.minonia.android.transport.http;

import java.util.ArrayList;
import java.util.List;

/**
 * One request for HttpRequest: the URL, the headers (the elements of HttpData), the query
 * parameters, an optional share token that replaces the user's Authorization, and whether the
 * reply body is handed over as an open stream (streaming) or read into memory first.
 */
public class HttpRequestData extends HttpData {

    private final String url;
    private final List<HttpElement> parameters = new ArrayList<HttpElement>();
    private String authToken;
    private boolean streaming = false;

    public HttpRequestData(String url) {
        this.url = url;
    }

    public final String getUrl() {
        return url;
    }

    public final void addHeader(String name, String value) {
        addElement(name, value);
    }

    /**
     * A header whose value is given as an object, such as a number; it is sent as its text.
     */
    public final void addHeaderValue(String name, Object value) {
        addElement(name, value != null ? value.toString() : null);
    }

    /**
     * A query parameter; a name may be given several times, for example one path per branch.
     */
    public final void addParameter(String name, String value) {
        parameters.add(new HttpElement(name, value));
    }

    /**
     * A boolean query parameter, sent as "true" or "false".
     */
    public final void addFlag(String name, boolean value) {
        parameters.add(new HttpElement(name, String.valueOf(value)));
    }

    public final List<HttpElement> getParameters() {
        return parameters;
    }

    /**
     * The query string of the parameters, each name and value URL-encoded.
     */
    public final String getQueryString() {
        return toQueryString(parameters);
    }

    /**
     * A share token: the request is then authorized with it instead of the user's token.
     */
    public final void setAuthToken(String authToken) {
        this.authToken = authToken;
    }

    public final String getAuthToken() {
        return authToken;
    }

    public final void setStreaming(boolean streaming) {
        this.streaming = streaming;
    }

    public final boolean isStreaming() {
        return streaming;
    }
}
