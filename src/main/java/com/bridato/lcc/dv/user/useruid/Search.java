/*
 * Runs a search for one user with a single authenticated GET. The URI is fixed in the constructor,
 * with the user id for its {userUid} placeholder. get turns the query, sort, paging and repository
 * path arguments into query parameters and signs them together with the method and URI. It then
 * passes the request to the RESTDispatcher and returns its RESTOperation.
 */
package com.bridato.lcc.dv.user.useruid;

import com.bridato.http.HttpUtils;
import com.bridato.http.UriBuilder;
import com.bridato.lcc.platform.KeyValuePair;
import com.bridato.rest.RESTCallback;
import com.bridato.rest.RESTDispatcher;
import com.bridato.rest.RESTOperation;

import java.util.Hashtable;
import java.util.Vector;

/**
 * A class representing the {server}/user/{userUid}/search resource.
 */
public class Search {

    private RESTDispatcher   _restDispatcher;
    private HttpUtils        _httpUtils;
    private String           _apiKey;
    private String           _secret;
    private UriBuilder       _uriBuilder;
    private Hashtable        _templateAndMatrixParameterValues;

    public Search(RESTDispatcher restDispatcher, HttpUtils httpUtils, String uriPrefix, String apiKey, String secret, String userUid) {

        _restDispatcher = restDispatcher;
        _httpUtils = httpUtils;
        _apiKey = apiKey;
        _secret = secret;
        _uriBuilder = new UriBuilder(httpUtils);
        _uriBuilder.addPathSegment(uriPrefix);
        _uriBuilder.addPathSegment("user/{userUid}/search");
        _templateAndMatrixParameterValues = new Hashtable();
        // Stored only when given, since Hashtable rejects null values.
        if (userUid != null) _templateAndMatrixParameterValues.put("userUid", userUid);

    }

    /**
     * GET the search results of a query (a searchResults reply).
     */
    public RESTOperation get(
       boolean        useCaches,
       Object         caller,
       RESTCallback   callback,
       String         token,
       String         query,
       String         sort,
       String         start,
       String         count,
       String[]       repositoryPath,
       String         X_Http_Method_Override,
       String         Accept)
    {

        Vector parameters = new Vector();

        Vector extraHeaders = new Vector();

        // Parameters keep this order (query, sort, start, count, then each path), and null
        // arguments are left out.
        if (query != null) parameters.addElement(new KeyValuePair("query", query));
        if (sort != null) parameters.addElement(new KeyValuePair("sort", sort));
        if (start != null) parameters.addElement(new KeyValuePair("start", start));
        if (count != null) parameters.addElement(new KeyValuePair("count", count));
        if (repositoryPath != null) {
            // Each non-null path is a separate "repositoryPath" pair, so {"/a", "/b"} adds two
            // pairs and a null entry adds nothing.
            for (int i = 0; i < repositoryPath.length; ++i) {
                if (repositoryPath[i] != null) parameters.addElement(new KeyValuePair("repositoryPath", repositoryPath[i]));
            }
        }
        // The override header goes first, and Authorization is appended after it below.
        if (X_Http_Method_Override != null) extraHeaders.addElement(new KeyValuePair("x-http-method-override", X_Http_Method_Override));

        // Null rather than an empty array when no argument was given.
        KeyValuePair[] inputParameters = null;
        if (parameters.size() > 0) {
            inputParameters = new KeyValuePair[parameters.size()];
            parameters.copyInto(inputParameters);
        }

        String uri = _uriBuilder.buildUri(_templateAndMatrixParameterValues, null);

        // Signed after every parameter is added, because the parameters are part of the signed
        // input.
        String authorization = _httpUtils.createAuthHeader("GET", uri, inputParameters, _apiKey, _secret);
        if (authorization != null) extraHeaders.addElement(new KeyValuePair("Authorization", authorization));

        KeyValuePair[] requestHeaders = null;
        if (extraHeaders.size() > 0) {
            requestHeaders = new KeyValuePair[extraHeaders.size()];
            extraHeaders.copyInto(requestHeaders);
        }

        return _restDispatcher.get(useCaches, inputParameters, uri, requestHeaders, Accept, token, caller, callback);
    }

}
