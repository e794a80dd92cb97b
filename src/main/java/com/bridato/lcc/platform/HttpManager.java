package com.bridato.lcc.platform;

import java.io.InputStream;

/**
 * Builds HTTP operations. Arguments in order: the caching flag, the body (stream with its length, or
 * bytes, with its content type), the URL parameters, the URL, the request headers, the expected
 * response type (sent as Accept), the user's token (sent in the configured authorization header), the caller's
 * opaque object and the callback.
 */
public interface HttpManager {

    HttpOperation handlePostRequest(boolean useCaches, InputStream content, int len, String contentType, KeyValuePair[] params, String url, KeyValuePair[] headers, String accept, String token, Object opaque, HttpCallback callback);

    HttpOperation handlePostRequest(boolean useCaches, byte[] content, String contentType, KeyValuePair[] params, String url, KeyValuePair[] headers, String accept, String token, Object opaque, HttpCallback callback);

    HttpOperation handlePostRequest(boolean useCaches, KeyValuePair[] params, String url, KeyValuePair[] headers, String accept, String token, Object opaque, HttpCallback callback);

    HttpOperation handlePutRequest(boolean useCaches, InputStream content, int len, String contentType, KeyValuePair[] params, String url, KeyValuePair[] headers, String accept, String token, Object opaque, HttpCallback callback);

    HttpOperation handlePutRequest(boolean useCaches, byte[] content, String contentType, KeyValuePair[] params, String url, KeyValuePair[] headers, String accept, String token, Object opaque, HttpCallback callback);

    HttpOperation handlePutRequest(boolean useCaches, KeyValuePair[] params, String url, KeyValuePair[] headers, String accept, String token, Object opaque, HttpCallback callback);

    HttpOperation handleGetRequest(boolean useCaches, KeyValuePair[] params, String url, KeyValuePair[] headers, String accept, String token, Object opaque, HttpCallback callback);

    HttpOperation handleHeadRequest(boolean useCaches, KeyValuePair[] params, String url, KeyValuePair[] headers, String accept, String token, Object opaque, HttpCallback callback);

    HttpOperation handleDeleteRequest(boolean useCaches, KeyValuePair[] params, String url, KeyValuePair[] headers, String accept, String token, Object opaque, HttpCallback callback);
}
