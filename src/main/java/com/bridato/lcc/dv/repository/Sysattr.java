/*
 * Sets or removes a named system attribute on one or more repository items through authenticated
 * REST calls. The constructor fixes the resource URI once from the prefix and the path. Each call
 * then collects its non-null arguments as parameters, builds the URI and signs the method, URI and
 * parameters into an Authorization header. It hands everything to the RESTDispatcher and returns
 * its RESTOperation. post and delete share this sequence and differ only in the HTTP method and
 * the extra value parameter.
 */
package com.bridato.lcc.dv.repository;

import com.bridato.http.HttpUtils;
import com.bridato.http.UriBuilder;
import com.bridato.lcc.platform.KeyValuePair;
import com.bridato.rest.RESTCallback;
import com.bridato.rest.RESTDispatcher;
import com.bridato.rest.RESTOperation;

import java.util.Hashtable;
import java.util.Vector;

/**
 * A class representing the {server}/repository/sysattr resource: system attributes set on
 * repository items.
 */
public class Sysattr {

    private RESTDispatcher   _restDispatcher;
    private HttpUtils        _httpUtils;
    private String           _apiKey;
    private String           _secret;
    private UriBuilder       _uriBuilder;
    /**
     * Values for URI template and matrix parameters, filled once in the constructor and read on
     * every buildUri call.
     */
    private Hashtable        _templateAndMatrixParameterValues;

    public Sysattr(RESTDispatcher restDispatcher, HttpUtils httpUtils, String uriPrefix, String apiKey, String secret, String userUid) {

        _restDispatcher = restDispatcher;
        _httpUtils = httpUtils;
        _apiKey = apiKey;
        _secret = secret;
        _uriBuilder = new UriBuilder(httpUtils);
        _uriBuilder.addPathSegment(uriPrefix);
        _uriBuilder.addPathSegment("repository/sysattr");
        _templateAndMatrixParameterValues = new Hashtable();
        // Hashtable rejects null values, so the user id is stored only when one is given. The path
        // of this resource has no {userUid} placeholder.
        if (userUid != null) _templateAndMatrixParameterValues.put("userUid", userUid);

    }

    /**
     * POST a system attribute name and value onto the given item URIs, sent as a form.
     */
    public RESTOperation post(
       boolean        useCaches,
       Object         caller,
       RESTCallback   callback,
       String         token,
       String         name,
       String         value,
       String[]       itemUris,
       String         filesForce,
       String         Accept)
    {

        Vector parameters = new Vector();

        Vector extraHeaders = new Vector();

        // Parameters are added in a fixed order (name, value, each uri, then filesForce), and null
        // arguments are left out rather than sent empty.
        if (name != null) parameters.addElement(new KeyValuePair("name", name));
        if (value != null) parameters.addElement(new KeyValuePair("value", value));
        if (itemUris != null) {
            // Each item URI becomes its own "uri" pair, so itemUris {"a", null, "b"} yields two
            // pairs, "a" then "b".
            for (int i = 0; i < itemUris.length; ++i) {
                if (itemUris[i] != null) parameters.addElement(new KeyValuePair("uri", itemUris[i]));
            }
        }
        if (filesForce != null) parameters.addElement(new KeyValuePair("filesForce", filesForce));

        // Stays null, not an empty array, when every argument was null.
        KeyValuePair[] inputParameters = null;
        if (parameters.size() > 0) {
            inputParameters = new KeyValuePair[parameters.size()];
            parameters.copyInto(inputParameters);
        }

        String uri = _uriBuilder.buildUri(_templateAndMatrixParameterValues, null);

        // The signature covers the final parameter array, so all parameters must be in place
        // before this call. A null result sends no Authorization header.
        String authorization = _httpUtils.createAuthHeader("POST", uri, inputParameters, _apiKey, _secret);
        if (authorization != null) extraHeaders.addElement(new KeyValuePair("Authorization", authorization));

        // Null when no header was added, the same convention as for the parameters.
        KeyValuePair[] requestHeaders = null;
        if (extraHeaders.size() > 0) {
            requestHeaders = new KeyValuePair[extraHeaders.size()];
            extraHeaders.copyInto(requestHeaders);
        }

        return _restDispatcher.post(useCaches, inputParameters, uri, requestHeaders, Accept, token, caller, callback);
    }

    /**
     * DELETE a system attribute from the given item URIs.
     */
    public RESTOperation delete(
       boolean        useCaches,
       Object         caller,
       RESTCallback   callback,
       String         token,
       String         name,
       String[]       itemUris,
       String         filesForce,
       String         Accept)
    {

        Vector parameters = new Vector();

        Vector extraHeaders = new Vector();

        // Same order as post but without value: name, each non-null item URI as a "uri" pair, then
        // filesForce.
        if (name != null) parameters.addElement(new KeyValuePair("name", name));
        if (itemUris != null) {
            for (int i = 0; i < itemUris.length; ++i) {
                if (itemUris[i] != null) parameters.addElement(new KeyValuePair("uri", itemUris[i]));
            }
        }
        if (filesForce != null) parameters.addElement(new KeyValuePair("filesForce", filesForce));

        KeyValuePair[] inputParameters = null;
        if (parameters.size() > 0) {
            inputParameters = new KeyValuePair[parameters.size()];
            parameters.copyInto(inputParameters);
        }

        String uri = _uriBuilder.buildUri(_templateAndMatrixParameterValues, null);

        // The method name is part of the signed input, so the header is computed here with DELETE
        // rather than taken from a POST.
        String authorization = _httpUtils.createAuthHeader("DELETE", uri, inputParameters, _apiKey, _secret);
        if (authorization != null) extraHeaders.addElement(new KeyValuePair("Authorization", authorization));

        KeyValuePair[] requestHeaders = null;
        if (extraHeaders.size() > 0) {
            requestHeaders = new KeyValuePair[extraHeaders.size()];
            extraHeaders.copyInto(requestHeaders);
        }

        return _restDispatcher.delete(useCaches, inputParameters, uri, requestHeaders, Accept, token, caller, callback);
    }

}
