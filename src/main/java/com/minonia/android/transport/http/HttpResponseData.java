package com.minonia.android.transport.http;

import java.io.InputStream;
import java.util.List;

import org.apache.http.client.methods.HttpRequestBase;

/**
 * Reply of HttpRequest: the status code (kept as the version of HttpData, which
 * ServiceUnavailableHandler also reads as the status), the headers (the elements), the body and
 * the connection the body is read from. HttpRequest.release closes both.
 */
public class HttpResponseData extends HttpData {

    private InputStream inputStream;
    private HttpRequestBase connection;

    public final int getStatusCode() {
        return getVersion();
    }

    final void setStatusCode(int statusCode) {
        setVersion(statusCode);
    }

    public final List<HttpElement> getHeaders() {
        return getElements();
    }

    /**
     * The body; null when the reply had none.
     */
    public final InputStream getInputStream() {
        return inputStream;
    }

    final void setInputStream(InputStream inputStream) {
        this.inputStream = inputStream;
    }

    /**
     * The request whose connection carries the body; aborting it frees the connection.
     */
    public final HttpRequestBase getConnection() {
        return connection;
    }

    final void setConnection(HttpRequestBase connection) {
        this.connection = connection;
    }
}
