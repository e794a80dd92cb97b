/*
 * Builds the signed GET that reads one stored object's description, picked out by a user and a
 * content token. The constructor fixes the whole path and both placeholder values once, so every
 * call on an instance targets the same object. getAsContent only adds the per-call headers and
 * hands the request to the dispatcher.
 */
package com.bridato.lcc.osg.user.useruid.objects.ct.contenttoken;

import com.bridato.http.HttpUtils;
import com.bridato.http.UriBuilder;
import com.bridato.lcc.platform.KeyValuePair;
import com.bridato.rest.RESTCallback;
import com.bridato.rest.RESTDispatcher;
import com.bridato.rest.RESTOperation;

import java.util.Hashtable;
import java.util.Vector;

/**
 * The {server}/user/{userUid}/objects/ct/{contentToken}/metadata resource of the object store: the
 * JSON description of one stored object (checksum, token, size, name, type, links).
 */
public class Metadata {

    private final RESTDispatcher _restDispatcher;
    private final HttpUtils _httpUtils;
    private final String _apiKey;
    private final String _secret;
    private final UriBuilder _uriBuilder;
    private final Hashtable _templateAndMatrixParameterValues;

    public Metadata(RESTDispatcher restDispatcher, HttpUtils httpUtils, String uriPrefix, String apiKey, String secret, String contentToken, String userUid) {
        _restDispatcher = restDispatcher;
        _httpUtils = httpUtils;
        _apiKey = apiKey;
        _secret = secret;
        _uriBuilder = new UriBuilder(httpUtils);
        _uriBuilder.addPathSegment(uriPrefix);
        _uriBuilder.addPathSegment("user/{userUid}/objects/ct/{contentToken}/metadata");
        _templateAndMatrixParameterValues = new Hashtable();
        if (userUid != null) _templateAndMatrixParameterValues.put("userUid", userUid);
        // A null token is left out of the table, so the {contentToken} placeholder has no value
        // when the URI is built.
        if (contentToken != null) _templateAndMatrixParameterValues.put("contentToken", contentToken);
    }

    /** GET the metadata; an If-None-Match header is sent when the value is not null. */
    public RESTOperation getAsContent(boolean useCaches, Object caller, RESTCallback callback, String token, String ifNoneMatch, String Accept) {
        String uri = _uriBuilder.buildUri(_templateAndMatrixParameterValues, null);

        Vector headers = new Vector();
        // Signed with no query parameters, since this request sends none; the If-None-Match header
        // is not among the signer's inputs.
        String authorization = _httpUtils.createAuthHeader("GET", uri, null, _apiKey, _secret);
        if (authorization != null) headers.addElement(new KeyValuePair("Authorization", authorization));
        if (ifNoneMatch != null) headers.addElement(new KeyValuePair("If-None-Match", ifNoneMatch));

        KeyValuePair[] requestHeaders = null;
        // With neither header the array stays null; with only If-None-Match it holds just that one
        // entry.
        if (headers.size() > 0) {
            requestHeaders = new KeyValuePair[headers.size()];
            headers.copyInto(requestHeaders);
        }

        // Null goes in for the query parameters, matching the null given to the signer.
        return _restDispatcher.get(useCaches, null, uri, requestHeaders, Accept, token, caller, callback);
    }
}
