/*
 * Sends an authenticated POST to a per-user content query path, carrying the caller's checksums as
 * query parameters and no request body. The constructor fixes the path template and the user value
 * once. Each call to postAsContents resolves the URL, signs it together with the query pairs using
 * the API key and secret, adds an Authorization header when the signer returns one, and passes
 * everything to the dispatcher. The resolved URL is kept in a field, so getUrlTarget reports the
 * URL from the most recent call.
 */
package com.minonia.cloudsdk.impl.pdstorage.media.osg.content;

import com.bridato.http.HttpUtils;
import com.bridato.http.UriBuilder;
import com.bridato.lcc.platform.KeyValuePair;
import com.bridato.rest.RESTCallback;
import com.bridato.rest.RESTDispatcher;
import com.bridato.rest.RESTOperation;

import java.util.Hashtable;
import java.util.Vector;

public class Query {
    /**
     * Null until postAsContents first runs; after that it holds the URL built by the latest call.
     */
    private String _urlTarget;

    private final RESTDispatcher _restDispatcher;
    private final HttpUtils _httpUtils;
    private final String _apiKey;
    private final String _secret;
    private final UriBuilder _uriBuilder;
    private final Hashtable _templateAndMatrixParameterValues;

    public Query(RESTDispatcher restDispatcher, HttpUtils httpUtils, String contextRoot, String apiKey, String secret, String userUid) {
        _restDispatcher = restDispatcher;
        _httpUtils = httpUtils;
        _apiKey = apiKey;
        _secret = secret;
        _uriBuilder = new UriBuilder(httpUtils);
        _uriBuilder.addPathSegment(contextRoot);
        // The {userUid} placeholder is filled from the hashtable only when buildUri runs in
        // postAsContents.
        _uriBuilder.addPathSegment("user/{userUid}/content/query");
        _templateAndMatrixParameterValues = new Hashtable();
        // Hashtable rejects null values, so a null userUid throws NullPointerException here during
        // construction.
        _templateAndMatrixParameterValues.put("userUid", userUid);
    }

    public String getUrlTarget() { return _urlTarget; }

    public RESTOperation postAsContents(boolean async, Object syncToken, RESTCallback callback, String mimeType, String[] checksum, String tokenType) {
        /*
         * Validate required parameters for this operation
         */
        if (checksum == null) {
            // The check runs before anything is built or signed; an empty array passes it.
            throw new IllegalArgumentException("Parameter String[] checksum is required and must not be null");
        }

        /*
         * Vector of the query string parameters
         */
        Vector vecQueryPairs = new Vector();

        Vector vecRequestHeaders = new Vector();

        // Each checksum becomes its own pair under the same key, so {"a","b"} yields two
        // "checksums" pairs in that order.
        for (int i = 0 ; i < checksum.length ; i++) {
            vecQueryPairs.addElement(new KeyValuePair("checksums", checksum[i]));
        }

        KeyValuePair [] queryPairs = null;
        // An empty checksum array leaves queryPairs null rather than zero-length, and null is what
        // the signer and dispatcher then receive.
        if (vecQueryPairs.size() > 0) {
            queryPairs = new KeyValuePair[vecQueryPairs.size()];
            for(int i=0; i < vecQueryPairs.size(); i++) {
                queryPairs[i] = ((KeyValuePair)vecQueryPairs.elementAt(i));
            }
        }

        _urlTarget = _uriBuilder.buildUri(_templateAndMatrixParameterValues, null);
        // The signature covers the method, the URL and the query pairs, so the pairs must be
        // complete before this call.
        String authHeader = _httpUtils.createAuthHeader("POST", _urlTarget, queryPairs, _apiKey, _secret);
        if (authHeader != null) {
            vecRequestHeaders.addElement(new KeyValuePair("Authorization", authHeader));
        }

        KeyValuePair [] requestHeaders = null;
        if (vecRequestHeaders.size() > 0) {
            requestHeaders = new KeyValuePair[vecRequestHeaders.size()];
            for(int i=0; i < vecRequestHeaders.size(); i++) {
                requestHeaders[i] = ((KeyValuePair)vecRequestHeaders.elementAt(i));
            }
        }

        return _restDispatcher.post(async, queryPairs, _urlTarget, requestHeaders, tokenType, mimeType, syncToken, callback);
    }

}
