/*
 * Carries an HTTP response's body stream together with the request that produced it, on top of the
 * converter-backed HttpData base.
 */
package com.minonia.cloudsdk.utils.transport.http;

import com.minonia.cloudsdk.utils.Converter;

import java.io.InputStream;

import org.apache.http.client.methods.HttpRequestBase;

public class HttpResponseData extends HttpData {
    
    public static final String TAG = "HttpResponseData";
    /**
     * Stays null until setInputStream is called, and the getter returns it as is.
     */
    private InputStream mInputStream = null;
    private HttpRequestBase mHttpRequest;

    public HttpResponseData(Converter converter) {
        super(converter);
    }

    public InputStream getInputStream() {
        return mInputStream;
    }

    public void setInputStream(InputStream inputStream) {
        mInputStream = inputStream;
    }
    
    public void setHttpRequest(HttpRequestBase httpRequest) {
        mHttpRequest = httpRequest;
    }
    
    public HttpRequestBase getHttpRequest() {
        return mHttpRequest;
    }
}
