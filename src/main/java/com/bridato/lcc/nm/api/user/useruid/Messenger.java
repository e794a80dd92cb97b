package com.bridato.lcc.nm.api.user.useruid;

import com.bridato.http.HttpUtils;
import com.bridato.http.UriBuilder;
import com.bridato.lcc.platform.KeyValuePair;
import com.bridato.rest.RESTCallback;
import com.bridato.rest.RESTDispatcher;
import com.bridato.rest.RESTOperation;

import java.util.Hashtable;
import java.util.Vector;

/**
 * A class representing the {server}/api/user/{userUid}/messenger resource of the messenger
 * service. A GET is signed with the key and secret (none when the key is null) and built by the
 * dispatcher, which sends the token.
 */
public class Messenger {

    private RESTDispatcher   _restDispatcher;
    private HttpUtils        _httpUtils;
    private String           _apiKey;
    private String           _secret;
    private UriBuilder       _uriBuilder;
    private Hashtable        _templateAndMatrixParameterValues;

    public Messenger(RESTDispatcher restDispatcher, HttpUtils httpUtils, String uriPrefix, String apiKey, String secret, String userUid) {

        _restDispatcher = restDispatcher;
        _httpUtils = httpUtils;
        _apiKey = apiKey;
        _secret = secret;
        _uriBuilder = new UriBuilder(httpUtils);
        _uriBuilder.addPathSegment(uriPrefix);
        _uriBuilder.addPathSegment("api/user/{userUid}/messenger");
        _templateAndMatrixParameterValues = new Hashtable();
        if (userUid != null) _templateAndMatrixParameterValues.put("userUid", userUid);

    }

    /**
     * Each non-null argument is sent as a query parameter of its own name; every entry of
     * acceptTypes as one "acceptTypes" parameter.
     */
    public RESTOperation get(
       boolean        useCaches,
       Object         caller,
       RESTCallback   callback,
       String         token,
       String[]       acceptTypes,
       String         folderId,
       String         parentId,
       String         filter,
       String         sortOrder,
       String         Accept)
    {

        Vector queryParameters = new Vector();

        if (acceptTypes != null) {
            for (int i = 0; i < acceptTypes.length; ++i) {
                if (acceptTypes[i] != null) queryParameters.addElement(new KeyValuePair("acceptTypes", acceptTypes[i]));
            }
        }
        if (folderId != null) queryParameters.addElement(new KeyValuePair("folderId", folderId));
        if (parentId != null) queryParameters.addElement(new KeyValuePair("parentId", parentId));
        if (filter != null) queryParameters.addElement(new KeyValuePair("filter", filter));
        if (sortOrder != null) queryParameters.addElement(new KeyValuePair("sortOrder", sortOrder));

        KeyValuePair[] inputQueryParameters = null;
        if (queryParameters.size() > 0) {
            inputQueryParameters = new KeyValuePair[queryParameters.size()];
            for (int i = 0; i < queryParameters.size(); ++i) {
                inputQueryParameters[i] = (KeyValuePair)queryParameters.elementAt(i);
            }
        }

        String uri = _uriBuilder.buildUri(_templateAndMatrixParameterValues, null);

        // Signed over the URI and the query parameters, which the platform appends when it sends.
        String authorization = _httpUtils.createAuthHeader("GET", uri, inputQueryParameters, _apiKey, _secret);

        KeyValuePair[] requestHeaders = null;
        if (authorization != null) requestHeaders = new KeyValuePair[] { new KeyValuePair("Authorization", authorization) };

        return _restDispatcher.get(useCaches, inputQueryParameters, uri, requestHeaders, Accept, token, caller, callback);

    }
}
