/*
 * Posts wrap_name and wrap_password as form fields to a path made of a prefix followed by
 * sng/auth/wrap, adding an x-scope-service header when one is given. postAsLCCObject builds the
 * URI and gets an Authorization value from HttpUtils.createAuthHeader using the stored API key and
 * secret. It appends that value after the scope header and returns the RESTOperation from
 * RESTDispatcher.post. State is set once, in the constructor.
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
 * A class representing the sng/auth/wrap authorization resource
 */
public class Wrap {

    private RESTDispatcher   _restDispatcher;
    private HttpUtils        _httpUtils;
    private String           _apiKey;
    private String           _secret;
    private UriBuilder       _uriBuilder;
    /**
     * Never filled in this class, so buildUri gets no template or matrix values.
     */
    private Hashtable        _templateAndMatrixParameterValues;

    /**
     * Same shape as TestAuth except the path ends in sng/auth/wrap. The key and secret go to
     * createAuthHeader on every post.
     */
    public Wrap(RESTDispatcher restDispatcher, HttpUtils httpUtils, String uriPrefix, String apiKey, String secret) {

        _restDispatcher = restDispatcher;
        _httpUtils = httpUtils;
        _apiKey = apiKey;
        _secret = secret;
        _uriBuilder = new UriBuilder(httpUtils);
        _uriBuilder.addPathSegment(uriPrefix);
        _uriBuilder.addPathSegment("sng/auth/wrap");
        _templateAndMatrixParameterValues = new Hashtable();

    }

    /**
     * Any null argument is left out of the request. data, Accept, Content_Type and callback pass
     * straight to the dispatcher.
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

        // Null instead of an empty array when both wrap fields are null. Example: setting only
        // wrap_name gives a one-element array.
        KeyValuePair[] inputFormParameters = null;
        if (formParameters.size() > 0) {
            inputFormParameters = new KeyValuePair[formParameters.size()];
            for (int i = 0; i < formParameters.size(); ++i) {
                inputFormParameters[i] = (KeyValuePair)formParameters.elementAt(i);
            }
        }

        String uri = _uriBuilder.buildUri(_templateAndMatrixParameterValues, null);

        // The form array used here is the same one that is posted, so both see identical fields in
        // identical order.
        String authorization = _httpUtils.createAuthHeader("POST", uri, inputFormParameters, _apiKey, _secret);

        if (authorization != null) extraHeaders.addElement(new KeyValuePair("Authorization", authorization));

        // Holds x-scope-service first, then Authorization, and is null if neither was added.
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
