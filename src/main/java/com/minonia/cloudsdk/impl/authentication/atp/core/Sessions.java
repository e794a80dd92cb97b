/*
 * Sends a POST to a path made of a prefix followed by oauth2/sessions. Each non-null OAuth field
 * argument becomes a form parameter, and each non-null x- header argument becomes a request
 * header. The constructor fixes the path and stores the API key and secret. postAsLCCObject builds
 * the URI and asks HttpUtils.createAuthHeader for an Authorization value from the method, URI,
 * form parameters, key and secret. It then hands everything to RESTDispatcher.post and returns its
 * RESTOperation. Fields are assigned only in the constructor.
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
 * A class representing a collection of sessions
 */
public class Sessions {

    private RESTDispatcher   _restDispatcher;
    private HttpUtils        _httpUtils;
    private String           _apiKey;
    private String           _secret;
    private UriBuilder       _uriBuilder;
    /**
     * Nothing in this class adds to it, so buildUri receives no template or matrix values.
     */
    private Hashtable        _templateAndMatrixParameterValues;

    /**
     * Path segments are added in order: uriPrefix first, then oauth2/sessions.
     */
    public Sessions(RESTDispatcher restDispatcher, HttpUtils httpUtils, String uriPrefix, String apiKey, String secret) {

        _restDispatcher = restDispatcher;
        _httpUtils = httpUtils;
        _apiKey = apiKey;
        _secret = secret;
        _uriBuilder = new UriBuilder(httpUtils);
        _uriBuilder.addPathSegment(uriPrefix);
        _uriBuilder.addPathSegment("oauth2/sessions");
        _templateAndMatrixParameterValues = new Hashtable();

    }

    /**
     * Every argument may be null, and a null field or header argument is left out of the request
     * rather than sent empty. Content_Type, Accept, data and callback go straight to the
     * dispatcher.
     */
    public RESTOperation postAsLCCObject(
       boolean 		  runInBackground,
       Object         data,
       RESTCallback   callback,
       String         Content_Type,
       String         X_Application_Identifier,
       String         X_Scope_Service,
       String         X_Http_Method_Override,
       String         client_id,
       String		  client_secret,
       String		  grant_type,
       String		  redirect_uri,
       String		  scope,
       String		  refresh_token,
       String		  assertion,
       String		  code,
       String		  tenant_id,
       String		  token,
       String         Accept)
    {

        Vector formParameters = new Vector();

        Vector extraHeaders = new Vector();

        // Fields keep this order in the array handed to both createAuthHeader and the dispatcher.
        if (client_id != null) formParameters.addElement(new KeyValuePair("client_id", client_id));
        if (client_secret != null) formParameters.addElement(new KeyValuePair("client_secret", client_secret));
        if (grant_type != null) formParameters.addElement(new KeyValuePair("grant_type", grant_type));
        if (redirect_uri != null) formParameters.addElement(new KeyValuePair("redirect_uri", redirect_uri));
        if (scope != null) formParameters.addElement(new KeyValuePair("scope", scope));
        if (refresh_token != null) formParameters.addElement(new KeyValuePair("refresh_token", refresh_token));
        if (assertion != null) formParameters.addElement(new KeyValuePair("assertion", assertion));
        if (code != null) formParameters.addElement(new KeyValuePair("code", code));
        if (tenant_id != null) formParameters.addElement(new KeyValuePair("tenant_id", tenant_id));
        if (token != null) formParameters.addElement(new KeyValuePair("token", token));

        if (X_Application_Identifier != null)  extraHeaders.addElement(new KeyValuePair("x-application-identifier", X_Application_Identifier));
        if (X_Scope_Service != null)  extraHeaders.addElement(new KeyValuePair("x-scope-service", X_Scope_Service));
        if (X_Http_Method_Override != null)  extraHeaders.addElement(new KeyValuePair("x-http-method-override", X_Http_Method_Override));

        // Stays null, not an empty array, when no field argument is set, and createAuthHeader and
        // post then both receive null. Example: client_id and grant_type alone give a two-element
        // array in that order.
        KeyValuePair[] inputFormParameters = null;
        if (formParameters.size() > 0) {
            inputFormParameters = new KeyValuePair[formParameters.size()];
            for (int i = 0; i < formParameters.size(); ++i) {
                inputFormParameters[i] = (KeyValuePair)formParameters.elementAt(i);
            }
        }

        // The URI is built before the auth header because createAuthHeader takes it as an input.
        String uri = _uriBuilder.buildUri(_templateAndMatrixParameterValues, null);

        String authorization = _httpUtils.createAuthHeader("POST", uri, inputFormParameters, _apiKey, _secret);

        // Appended after the x- headers, and only when createAuthHeader returns a value.
        if (authorization != null) extraHeaders.addElement(new KeyValuePair("Authorization", authorization));

        // Follows the same rule as the form array: it is null when there are no x- headers and no
        // Authorization value.
        KeyValuePair[] requestHeaders = null;
        if (extraHeaders.size() > 0) {
            requestHeaders = new KeyValuePair[extraHeaders.size()];
            for (int i = 0; i < extraHeaders.size(); ++i) {
                requestHeaders[i] = (KeyValuePair)extraHeaders.elementAt(i);
            }
        }

        // The inputFormParameters array posted here is the one already passed to createAuthHeader,
        // so both see the same fields in the same order.
        return _restDispatcher.post(runInBackground, inputFormParameters, uri, requestHeaders, Accept, Content_Type, data, callback);

    }
}
