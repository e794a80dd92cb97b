package com.bridato.lcc.osg.user.useruid;

import com.bridato.http.HttpUtils;
import com.bridato.http.UriBuilder;
import com.bridato.lcc.platform.KeyValuePair;
import com.bridato.rest.RESTCallback;
import com.bridato.rest.RESTDispatcher;
import com.bridato.rest.RESTOperation;

import java.io.InputStream;
import java.util.Hashtable;
import java.util.Vector;

/**
 * The {server}/user/{userUid}/objects resource of the object store: a whole file stored in one
 * request. The request is signed with the key and secret (none when the key is null) and the
 * dispatcher sends the token.
 */
public class Objects {

    private final RESTDispatcher _restDispatcher;
    private final HttpUtils _httpUtils;
    private final String _apiKey;
    private final String _secret;
    private final UriBuilder _uriBuilder;
    private final Hashtable _templateAndMatrixParameterValues;

    public Objects(RESTDispatcher restDispatcher, HttpUtils httpUtils, String uriPrefix, String apiKey, String secret, String userUid) {
        _restDispatcher = restDispatcher;
        _httpUtils = httpUtils;
        _apiKey = apiKey;
        _secret = secret;
        _uriBuilder = new UriBuilder(httpUtils);
        _uriBuilder.addPathSegment(uriPrefix);
        _uriBuilder.addPathSegment("user/{userUid}/objects");
        _templateAndMatrixParameterValues = new Hashtable();
        if (userUid != null) _templateAndMatrixParameterValues.put("userUid", userUid);
    }

    /**
     * POST the bytes of the stream (bodySize of them, of the given media type) with the query
     * parameters size and checksum ("SHA256-" + hex) when not null. The reply is the stored
     * object's JSON description.
     */
    public RESTOperation postAsContent(
       boolean        useCaches,
       Object         caller,
       RESTCallback   callback,
       String         token,
       InputStream    body,
       int            bodySize,
       String         mediaType,
       String         size,
       String         checksum,
       String         Accept)
    {
        Vector queryParameters = new Vector();
        if (size != null) queryParameters.addElement(new KeyValuePair("size", size));
        if (checksum != null) queryParameters.addElement(new KeyValuePair("checksum", checksum));

        KeyValuePair[] inputQueryParameters = null;
        if (queryParameters.size() > 0) {
            inputQueryParameters = new KeyValuePair[queryParameters.size()];
            queryParameters.copyInto(inputQueryParameters);
        }

        String uri = _uriBuilder.buildUri(_templateAndMatrixParameterValues, null);

        String authorization = _httpUtils.createAuthHeader("POST", uri, inputQueryParameters, _apiKey, _secret);

        KeyValuePair[] requestHeaders = null;
        if (authorization != null) requestHeaders = new KeyValuePair[] { new KeyValuePair("Authorization", authorization) };

        return _restDispatcher.post(useCaches, body, bodySize, mediaType, inputQueryParameters, uri, requestHeaders, Accept, token, caller, callback);
    }
}
