/*
 * Wraps one repository of one user as a REST resource with get, rename-by-post and delete calls.
 * The constructor fixes the path template with both the repository name and the user id. Each call
 * builds the same URI from those stored values and adds its own pairs and headers. It then obtains
 * an authorization value from HttpUtils for its HTTP method, the URI and its pairs, and passes the
 * result to the matching RESTDispatcher method, returning the RESTOperation. No method changes the
 * fields, so calls can be made in any order.
 */
package com.bridato.lcc.dv.user.useruid.repository;

import com.bridato.http.HttpUtils;
import com.bridato.http.UriBuilder;
import com.bridato.lcc.platform.KeyValuePair;
import com.bridato.rest.RESTCallback;
import com.bridato.rest.RESTDispatcher;
import com.bridato.rest.RESTOperation;

import java.util.Hashtable;
import java.util.Vector;

/**
 * A class representing the {server}/user/{userUid}/repository/{repository} resource: one repository.
 */
public class Repository {

    private RESTDispatcher   _restDispatcher;
    private HttpUtils        _httpUtils;
    private String           _apiKey;
    private String           _secret;
    private UriBuilder       _uriBuilder;
    /**
     * Holds values under the keys repository and userUid, matching the placeholders in the path.
     * Set only in the constructor, so each method addresses the same repository.
     */
    private Hashtable        _templateAndMatrixParameterValues;

    public Repository(RESTDispatcher restDispatcher, HttpUtils httpUtils, String uriPrefix, String apiKey, String secret, String repositoryName, String userUid) {

        _restDispatcher = restDispatcher;
        _httpUtils = httpUtils;
        _apiKey = apiKey;
        _secret = secret;
        _uriBuilder = new UriBuilder(httpUtils);
        _uriBuilder.addPathSegment(uriPrefix);
        _uriBuilder.addPathSegment("user/{userUid}/repository/{repository}");
        _templateAndMatrixParameterValues = new Hashtable();
        // Each value is stored only when non-null, because Hashtable.put throws on a null value. A
        // missing one leaves its placeholder with no entry.
        if (repositoryName != null) _templateAndMatrixParameterValues.put("repository", repositoryName);
        if (userUid != null) _templateAndMatrixParameterValues.put("userUid", userUid);

    }

    /**
     * GET the repository (a repository reply).
     */
    public RESTOperation get(
       boolean        useCaches,
       Object         caller,
       RESTCallback   callback,
       String         token,
       String         X_Http_Method_Override,
       String         Accept)
    {

        Vector parameters = new Vector();

        Vector extraHeaders = new Vector();

        if (X_Http_Method_Override != null) extraHeaders.addElement(new KeyValuePair("x-http-method-override", X_Http_Method_Override));

        // get collects no query pairs, so null goes to both createAuthHeader and the dispatcher.
        // Only the optional override header and Authorization are sent.
        KeyValuePair[] inputParameters = null;
        if (parameters.size() > 0) {
            inputParameters = new KeyValuePair[parameters.size()];
            parameters.copyInto(inputParameters);
        }

        String uri = _uriBuilder.buildUri(_templateAndMatrixParameterValues, null);

        String authorization = _httpUtils.createAuthHeader("GET", uri, inputParameters, _apiKey, _secret);
        if (authorization != null) extraHeaders.addElement(new KeyValuePair("Authorization", authorization));

        KeyValuePair[] requestHeaders = null;
        if (extraHeaders.size() > 0) {
            requestHeaders = new KeyValuePair[extraHeaders.size()];
            extraHeaders.copyInto(requestHeaders);
        }

        return _restDispatcher.get(useCaches, inputParameters, uri, requestHeaders, Accept, token, caller, callback);
    }

    /**
     * POST a rename of the repository: the new name is sent as a form.
     */
    public RESTOperation post(
       boolean        useCaches,
       Object         caller,
       RESTCallback   callback,
       String         token,
       String         name,
       String         Accept)
    {

        Vector parameters = new Vector();

        Vector extraHeaders = new Vector();

        // The new name is a form pair, not part of the URI. The same pair array is given to
        // createAuthHeader, so the authorization value is derived from it too.
        if (name != null) parameters.addElement(new KeyValuePair("name", name));

        KeyValuePair[] inputParameters = null;
        if (parameters.size() > 0) {
            inputParameters = new KeyValuePair[parameters.size()];
            parameters.copyInto(inputParameters);
        }

        // Built without the pairs, unlike the bodiless POSTs that fold them into the URI, because
        // this POST sends them as the form.
        String uri = _uriBuilder.buildUri(_templateAndMatrixParameterValues, null);

        String authorization = _httpUtils.createAuthHeader("POST", uri, inputParameters, _apiKey, _secret);
        if (authorization != null) extraHeaders.addElement(new KeyValuePair("Authorization", authorization));

        KeyValuePair[] requestHeaders = null;
        if (extraHeaders.size() > 0) {
            requestHeaders = new KeyValuePair[extraHeaders.size()];
            extraHeaders.copyInto(requestHeaders);
        }

        return _restDispatcher.post(useCaches, inputParameters, uri, requestHeaders, Accept, token, caller, callback);
    }

    /**
     * DELETE the repository.
     */
    public RESTOperation delete(
       boolean        useCaches,
       Object         caller,
       RESTCallback   callback,
       String         token,
       String         Accept)
    {

        Vector parameters = new Vector();

        // delete accepts no override header, so Authorization is the only possible header. If
        // createAuthHeader returns null, requestHeaders stays null.
        Vector extraHeaders = new Vector();


        // No pair is collected here, so this check fails and the DELETE carries no parameters.
        KeyValuePair[] inputParameters = null;
        if (parameters.size() > 0) {
            inputParameters = new KeyValuePair[parameters.size()];
            parameters.copyInto(inputParameters);
        }

        String uri = _uriBuilder.buildUri(_templateAndMatrixParameterValues, null);

        String authorization = _httpUtils.createAuthHeader("DELETE", uri, inputParameters, _apiKey, _secret);
        if (authorization != null) extraHeaders.addElement(new KeyValuePair("Authorization", authorization));

        KeyValuePair[] requestHeaders = null;
        if (extraHeaders.size() > 0) {
            requestHeaders = new KeyValuePair[extraHeaders.size()];
            extraHeaders.copyInto(requestHeaders);
        }

        // useCaches is passed through for DELETE as well, with the other arguments in the same
        // order as in get.
        return _restDispatcher.delete(useCaches, inputParameters, uri, requestHeaders, Accept, token, caller, callback);
    }

}
