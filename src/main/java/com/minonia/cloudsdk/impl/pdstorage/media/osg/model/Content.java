/*
 * Fetches the stored content for one user and content token with an authenticated GET, optionally
 * limited by a Range header. The constructor fills both path placeholders once. Each call adds the
 * Range header if one is given, resolves and signs the URL, then hands the request to the
 * dispatcher. Unlike the query and response senders, no URL or byte count is kept between calls.
 */
package com.minonia.cloudsdk.impl.pdstorage.media.osg.model;

import com.bridato.http.HttpUtils;
import com.bridato.http.UriBuilder;
import com.bridato.lcc.platform.KeyValuePair;
import com.bridato.rest.RESTCallback;
import com.bridato.rest.RESTDispatcher;
import com.bridato.rest.RESTOperation;

import java.util.Hashtable;
import java.util.Vector;

public class Content {

    private final RESTDispatcher _restDispatcher;
    private final HttpUtils _httpUtils;
    private final String _apiKey;
    private final String _secret;
    private final UriBuilder _uriBuilder;
    private final Hashtable _templateAndMatrixParameterValues;

    public Content(RESTDispatcher restDispatcher, HttpUtils httpUtils, String contextRoot, String apiKey, String secret, String contentToken, String userUid) {
        _restDispatcher = restDispatcher;
        _httpUtils = httpUtils;
        _apiKey = apiKey;
        _secret = secret;
        _uriBuilder = new UriBuilder(httpUtils);
        _uriBuilder.addPathSegment(contextRoot);
        // Both placeholders are filled from the hashtable at build time; Hashtable rejects null,
        // so userUid and contentToken must be non-null.
        _uriBuilder.addPathSegment("user/{userUid}/objects/ct/{contentToken}/content");
        _templateAndMatrixParameterValues = new Hashtable();
        _templateAndMatrixParameterValues.put("userUid", userUid);
        _templateAndMatrixParameterValues.put("contentToken", contentToken);
    }

    public RESTOperation getAsLCCObject(boolean async, Object syncToken, RESTCallback callback, String mimeType, String range, String tokenType) {
        /*
         * Vector of the query string parameters
         */
        Vector vecQueryPairs = new Vector();

        Vector vecRequestHeaders = new Vector();

        // The value is sent as the header verbatim, for example "bytes=0-99"; null leaves the
        // header out and asks for the whole content.
        if (range != null) {
            vecRequestHeaders.addElement(new KeyValuePair("Range", range));
        }

        KeyValuePair[] queryPairs = null;
        // Nothing is added to the query vector, so queryPairs stays null.
        if (vecQueryPairs.size() > 0) {
            queryPairs = new KeyValuePair[vecQueryPairs.size()];
            for(int i=0; i < vecQueryPairs.size(); i++) {
                queryPairs[i] = ((KeyValuePair)vecQueryPairs.elementAt(i));
            }
        }

        String urlTarget = _uriBuilder.buildUri(_templateAndMatrixParameterValues, null);
        // Only the method, URL and null query pairs go to the signer; the Range header is not part
        // of that call.
        String authHeader = _httpUtils.createAuthHeader("GET", urlTarget, queryPairs, _apiKey, _secret);
        if (authHeader != null) {
            vecRequestHeaders.addElement(new KeyValuePair("Authorization", authHeader));
        }

        KeyValuePair[] requestHeaders = null;
        if (vecRequestHeaders.size() > 0) {
            requestHeaders = new KeyValuePair[vecRequestHeaders.size()];
            for(int i=0; i < vecRequestHeaders.size(); i++) {
                requestHeaders[i] = ((KeyValuePair)vecRequestHeaders.elementAt(i));
            }
        }

        // Range, when present, comes before Authorization in the header array; the dispatcher's
        // operation is returned to the caller.
        return _restDispatcher.get(async, queryPairs, urlTarget, requestHeaders, tokenType, mimeType, syncToken, callback);
    }

}
