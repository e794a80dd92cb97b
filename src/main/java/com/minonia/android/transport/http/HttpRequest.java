package com.minonia.android.transport.http;

import android.text.TextUtils;

import com.minonia.android.transport.TransportException;
import com.minonia.cloudsdk.api.CloudSDKException;
import com.minonia.cloudsdk.impl.api.CloudSDKShareObjectImpl;
import com.minonia.cloudsdk.impl.api.ICloudSDKShareObject;
import com.minonia.util.Log;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;

import javax.inject.Inject;
import javax.inject.Singleton;

import org.apache.commons.io.IOUtils;
import org.apache.http.client.methods.HttpRequestBase;

/**
 * The app's HTTP client for the vault calls made outside the CloudSDK storage managers (file
 * details, deletes, content downloads). Each request goes through the CloudSDK's own HTTP request
 * object, so it carries the signed-in user's Authorization (or the share token given with
 * setAuthToken), the client headers, and gets the CloudSDK's retries and offline handling.
 */
@Singleton
public class HttpRequest {

    private static final String TAG = "HttpRequest";

    private final Log log;

    @Inject
    public HttpRequest(Log log) {
        this.log = log;
    }

    public HttpResponseData get(HttpRequestData request) throws IOException, TransportException {
        return execute(request, false);
    }

    public HttpResponseData delete(HttpRequestData request) throws IOException, TransportException {
        return execute(request, true);
    }

    /**
     * Closes the body of a reply and frees its connection; a null reply is ignored, so callers may
     * release in every path.
     */
    public void release(HttpResponseData response) {
        if (response == null) {
            return;
        }
        IOUtils.closeQuietly(response.getInputStream());
        HttpRequestBase connection = response.getConnection();
        if (connection != null) {
            connection.abort();
        }
    }

    private HttpResponseData execute(HttpRequestData request, boolean delete) throws IOException, TransportException {
        ICloudSDKShareObject shareObject = CloudSDKShareObjectImpl.getInstance();
        if (shareObject == null) {
            throw new TransportException("err_conn", "CloudSDK is not created", null);
        }
        com.minonia.cloudsdk.utils.transport.http.HttpRequestData sdkRequest =
                new com.minonia.cloudsdk.utils.transport.http.HttpRequestData(shareObject.getConverter(), request.getUrl());
        for (HttpElement header : request.getElements()) {
            sdkRequest.addHttpHeader(header.getName(), header.getValue());
        }
        for (HttpElement parameter : request.getParameters()) {
            // the CloudSDK sends query values as given: they are encoded here, as its own callers do
            sdkRequest.addVar(parameter.getName(), shareObject.getConverter().encodeUrlEx(parameter.getValue()));
        }
        if (!TextUtils.isEmpty(request.getAuthToken())) {
            sdkRequest.setShareToken(request.getAuthToken());
        }

        com.minonia.cloudsdk.utils.transport.http.HttpResponseData sdkResponse;
        try {
            if (delete) {
                sdkResponse = shareObject.getHttpRequest().delete(sdkRequest);
            } else {
                sdkResponse = shareObject.getHttpRequest().get(sdkRequest);
            }
        } catch (CloudSDKException e) {
            String code = e.getCode() != null ? e.getCode().name().toLowerCase(Locale.US) : "err_conn";
            throw new TransportException(code, e.getMessage(), e);
        }

        HttpResponseData response = new HttpResponseData();
        response.setStatusCode(sdkResponse.getResponseCode());
        for (com.minonia.cloudsdk.utils.transport.http.HttpElement header : sdkResponse.getHeaders()) {
            response.addElement(header.getKey(), header.getValue() != null ? header.getValue().toString() : null);
        }
        response.setConnection(sdkResponse.getHttpRequest());
        InputStream body = sdkResponse.getInputStream();
        if (request.isStreaming() || body == null) {
            response.setInputStream(body);
        } else {
            // The whole body is read now and the connection freed at once; the caller gets the
            // bytes as a stream.
            try {
                response.setInputStream(new ByteArrayInputStream(IOUtils.toByteArray(body)));
            } finally {
                IOUtils.closeQuietly(body);
                response.setConnection(null);
            }
        }
        log.d(TAG, delete ? "DELETE " : "GET ", request.getUrl(), " -> ", response.getStatusCode());
        return response;
    }
}
