/*
 * Posts wrap_name and wrap_password as form parameters to a path made of a prefix followed by
 * sng/auth, with an optional x-scope-service header. postAsLCCObject builds the URI and obtains an
 * Authorization value from HttpUtils.createAuthHeader using the stored API key and secret. It then
 * returns the RESTOperation from RESTDispatcher.post. Fields are assigned only in the constructor.
 */
package com.minonia.cloudsdk.impl.authentication.atp.core;

import com.bridato.http.HttpUtils;
import com.bridato.http.UriBuilder;
import com.bridato.lcc.platform.KeyValuePair;
import com.bridato.rest.RESTCallback;
import com.bridato.rest.RESTDispatcher;
import com.bridato.rest.RESTOperation;

import java.util.Hashtable;
import java.util.Vector;

/**
 * A class representing the sng/auth authorization resource
 */
public class TestAuth {

    private RESTDispatcher   _restDispatcher;
    private HttpUtils        _httpUtils;
    private String           _apiKey;
    private String           _secret;
    private UriBuilder       _uriBuilder;
    /**
     * Left empty here, so buildUri is given no template or matrix values.
     */
    private Hashtable        _templateAndMatrixParameterValues;

    /**
     * Fixes the path to uriPrefix followed by sng/auth. The API key and secret are kept to pass to
     * createAuthHeader on every post.
     */
    public TestAuth(RESTDispatcher restDispatcher, HttpUtils httpUtils, String uriPrefix, String apiKey, String secret) {

        _restDispatcher = restDispatcher;
        _httpUtils = httpUtils;
        _apiKey = apiKey;
        _secret = secret;
        _uriBuilder = new UriBuilder(httpUtils);
        _uriBuilder.addPathSegment(uriPrefix);
        _uriBuilder.addPathSegment("sng/auth");
        _templateAndMatrixParameterValues = new Hashtable();

    }

    /**
     * Null arguments are dropped: with both wrap fields null, no form array is built and null is
     * passed on. Of the x- headers, only x-scope-service is accepted.
     */
    public RESTOperation postAsLCCObject(
       boolean 		  runInBackground,
       Object         data,
       RESTCallback   callback,
       String         Content_Type,
       String         X_Scope_Service,
       String		  wrap_name,
       String		  wrap_password,
       String         Accept)
    {

        Vector formParameters = new Vector();

        Vector extraHeaders = new Vector();

        if (wrap_name != null) formParameters.addElement(new KeyValuePair("wrap_name", wrap_name));
        if (wrap_password != null) formParameters.addElement(new KeyValuePair("wrap_password", wrap_password));

        if (X_Scope_Service != null)  extraHeaders.addElement(new KeyValuePair("x-scope-service", X_Scope_Service));

        // Order is wrap_name then wrap_password, and this one array goes to both createAuthHeader
        // and post.
        KeyValuePair[] inputFormParameters = null;
        if (formParameters.size() > 0) {
            inputFormParameters = new KeyValuePair[formParameters.size()];
            for (int i = 0; i < formParameters.size(); ++i) {
                inputFormParameters[i] = (KeyValuePair)formParameters.elementAt(i);
            }
        }

        String uri = _uriBuilder.buildUri(_templateAndMatrixParameterValues, null);

        // Called after buildUri because the URI is one of its inputs.
        String authorization = _httpUtils.createAuthHeader("POST", uri, inputFormParameters, _apiKey, _secret);

        if (authorization != null) extraHeaders.addElement(new KeyValuePair("Authorization", authorization));

        // Null when no header was added, for example when X_Scope_Service is null and
        // createAuthHeader returns null.
        KeyValuePair[] requestHeaders = null;
        if (extraHeaders.size() > 0) {
            requestHeaders = new KeyValuePair[extraHeaders.size()];
            for (int i = 0; i < extraHeaders.size(); ++i) {
                requestHeaders[i] = (KeyValuePair)extraHeaders.elementAt(i);
            }
        }

        return _restDispatcher.post(runInBackground, inputFormParameters, uri, requestHeaders, Accept, Content_Type, data, callback);

    }
}
