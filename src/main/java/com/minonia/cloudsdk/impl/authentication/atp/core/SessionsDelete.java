/*
 * Sends a DELETE for one session at a path made of a prefix, oauth2/sessions and a session id
 * fixed at construction. deleteAsLCCObject collects non-null client_id, refresh_token and token as
 * form parameters and non-null x- values as headers. It builds the URI, gets an Authorization
 * value from HttpUtils.createAuthHeader and passes all of it to RESTDispatcher.delete. Unlike the
 * POST resources, it holds no API key or secret.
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

public class SessionsDelete {

    private final RESTDispatcher   _restDispatcher;
    private final HttpUtils        _httpUtils;
    private final UriBuilder       _uriBuilder;
    private final Hashtable        _templateAndMatrixParameterValues;

    public SessionsDelete(RESTDispatcher restDispatcher, HttpUtils httpUtils, String uriPrefix, String sessionId) {

        _restDispatcher = restDispatcher;
        _httpUtils = httpUtils;

        _uriBuilder = new UriBuilder(httpUtils);
        _uriBuilder.addPathSegment(uriPrefix);
        // The id is joined into the path text at construction, so each instance addresses one
        // session, and deleting another session needs a new instance.
        _uriBuilder.addPathSegment("oauth2/sessions/" + sessionId);

        _templateAndMatrixParameterValues = new Hashtable();

    }

    /**
     * There is no body argument, so the dispatcher is always given null data. Null arguments are
     * dropped from the request.
     */
    public RESTOperation deleteAsLCCObject(
            boolean        runInBackground,
            RESTCallback   callback,
            String         Content_Type,
            String         X_Application_Identifier,
            String         X_Scope_Service,
            String         X_Http_Method_Override,
            String         client_id,
            String		   refresh_token,
            String		   token,
            String         Accept)
    {

        Vector formParameters = new Vector();

        Vector extraHeaders = new Vector();

        if (client_id != null) formParameters.addElement(new KeyValuePair("client_id", client_id));
        if (refresh_token != null) formParameters.addElement(new KeyValuePair("refresh_token", refresh_token));
        if (token != null) formParameters.addElement(new KeyValuePair("token", token));

        if (X_Application_Identifier != null)  extraHeaders.addElement(new KeyValuePair("x-application-identifier", X_Application_Identifier));
        if (X_Scope_Service != null)  extraHeaders.addElement(new KeyValuePair("x-scope-service", X_Scope_Service));
        if (X_Http_Method_Override != null)  extraHeaders.addElement(new KeyValuePair("x-http-method-override", X_Http_Method_Override));

        // Null rather than empty when none of the three fields is set. Example: setting only token
        // gives a one-element array.
        KeyValuePair[] inputFormParameters = null;
        if (formParameters.size() > 0) {
            inputFormParameters = new KeyValuePair[formParameters.size()];
            for (int i = 0; i < formParameters.size(); ++i) {
                inputFormParameters[i] = (KeyValuePair)formParameters.elementAt(i);
            }
        }

        String uri = _uriBuilder.buildUri(_templateAndMatrixParameterValues, null);

        // Key and secret are passed as null because this class keeps none; only the method, URI
        // and form fields are supplied.
        String authorization = _httpUtils.createAuthHeader("DELETE", uri, inputFormParameters, null, null);

        if (authorization != null) extraHeaders.addElement(new KeyValuePair("Authorization", authorization));

        // Authorization, if returned, sits after the x- headers, and the array is null when
        // nothing was added.
        KeyValuePair[] requestHeaders = null;
        if (extraHeaders.size() > 0) {
            requestHeaders = new KeyValuePair[extraHeaders.size()];
            for (int i = 0; i < extraHeaders.size(); ++i) {
                requestHeaders[i] = (KeyValuePair)extraHeaders.elementAt(i);
            }
        }

        return _restDispatcher.delete(runInBackground, inputFormParameters, uri, requestHeaders, Accept, Content_Type, null, callback);

    }
}
