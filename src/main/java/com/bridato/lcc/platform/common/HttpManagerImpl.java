/*
 * Leaves the network work to subclasses. handleRequest settles the method, URL, header array and
 * body, then returns whatever HttpOperation the abstract createOperation builds from them. Headers
 * keep a fixed order: the caller's own, then Content-Type, Content-Length, the authorization
 * header and Accept. The platform's encoder is applied to each parameter, and the configuration
 * supplies the authorization settings.
 */
package com.bridato.lcc.platform.common;

import com.bridato.lcc.platform.Configuration;
import com.bridato.lcc.platform.HttpCallback;
import com.bridato.lcc.platform.HttpManager;
import com.bridato.lcc.platform.HttpOperation;
import com.bridato.lcc.platform.KeyValuePair;
import com.bridato.lcc.platform.Platform;

import java.io.InputStream;
import java.util.Vector;

/**
 * The platform's handle*Request methods end in handleRequest, which puts the URL parameters in the
 * query string (or, for a POST or PUT without a body, in a form-encoded body), adds the
 * Content-Type, Content-Length, Accept and, when "sendAuthorizationHeader" is "true", the
 * configured authorization header carrying the token, and hands the request to createOperation.
 */
public abstract class HttpManagerImpl implements HttpManager {

    protected final Platform platform;
    protected final Configuration configuration;

    protected HttpManagerImpl(Platform platform, Configuration configuration) {
        this.platform = platform;
        this.configuration = configuration;
    }

    /**
     * Receives the stream body and the byte-array body separately; either can be null, or both
     * when there is no body.
     */
    protected abstract HttpOperation createOperation(String method, String url, KeyValuePair[] headers, InputStream content, byte[] contentAsArray, HttpCallback callback);

    protected HttpOperation handleRequest(boolean useCaches, String method, byte[] content, InputStream stream, int len, String contentType, KeyValuePair[] params, String url, KeyValuePair[] headers, String accept, String token, Object opaque, HttpCallback callback) {
        // Headers are appended, not merged, so a Content-Type or Accept the caller already gave
        // stays next to the one added below.
        Vector allHeaders = new Vector();
        if (headers != null) {
            for (int i = 0; i < headers.length; i++) {
                allHeaders.addElement(headers[i]);
            }
        }
        String query = joinParams(params);
        boolean hasBody = content != null || stream != null;
        // Only a POST or PUT with no body and at least one parameter gets a form body, and then
        // the caller's contentType is replaced. For any other case the parameters go into the URL.
        if (!hasBody && query.length() > 0 && ("POST".equals(method) || "PUT".equals(method))) {
            content = query.getBytes();
            contentType = "application/x-www-form-urlencoded";
        } else {
            if (query.length() > 0) {
                url = url + (url.indexOf('?') < 0 ? '?' : '&') + query;
            }
        }
        if (content != null || stream != null) {
            if (contentType != null) {
                allHeaders.addElement(new KeyValuePair("Content-Type", contentType));
            }
            // Content-Length is added only for a stream of known length (len >= 0); byte-array
            // bodies get none here.
            if (stream != null && len >= 0) {
                allHeaders.addElement(new KeyValuePair("Content-Length", String.valueOf(len)));
            }
        }
        if (token != null && "true".equalsIgnoreCase(configuration.getValue("sendAuthorizationHeader"))) {
            String value = configuration.getValue("authorizationHttpHeaderValue");
            // The configured value is a template: "Bearer {token}" with token "abc" becomes
            // "Bearer abc", sent under the configured header name.
            allHeaders.addElement(new KeyValuePair(configuration.getValue("authorizationHttpHeaderName"), value.replace("{token}", token)));
        }
        if (accept != null) {
            allHeaders.addElement(new KeyValuePair("Accept", accept));
        }
        KeyValuePair[] requestHeaders = new KeyValuePair[allHeaders.size()];
        allHeaders.copyInto(requestHeaders);
        return createOperation(method, url, requestHeaders, stream, content, callback);
    }

    /**
     * Pairs that are null or have a null value are skipped. An empty or null array gives "", which
     * leaves the URL and body untouched. Keys and values are both passed through the encoder
     * before being joined with '=' and '&'.
     */
    private String joinParams(KeyValuePair[] params) {
        StringBuffer query = new StringBuffer();
        if (params != null) {
            for (int i = 0; i < params.length; i++) {
                if (params[i] == null || params[i].getValue() == null) {
                    continue;
                }
                if (query.length() > 0) {
                    query.append('&');
                }
                query.append(platform.getEncoder().encode(params[i].getKey())).append('=').append(platform.getEncoder().encode(params[i].getValue()));
            }
        }
        return query.toString();
    }
}
