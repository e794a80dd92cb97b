/*
 * Sends an authenticated POST asking about a list of checksums for one user. The constructor fixes
 * the path template and the user id. post turns the checksums into query pairs and folds them into
 * the URI itself. It then gets an authorization value for POST over that full URI and dispatches
 * with no separate parameters, returning the RESTOperation.
 */
package com.bridato.lcc.dv.user.useruid.content;

import com.bridato.http.HttpUtils;
import com.bridato.http.UriBuilder;
import com.bridato.lcc.platform.KeyValuePair;
import com.bridato.rest.RESTCallback;
import com.bridato.rest.RESTDispatcher;
import com.bridato.rest.RESTOperation;

import java.util.Hashtable;
import java.util.Vector;

/**
 * A class representing the {server}/user/{userUid}/content/query resource: asks which contents the
 * server already holds, by checksum.
 */
public class Query {

    private RESTDispatcher   _restDispatcher;
    private HttpUtils        _httpUtils;
    private String           _apiKey;
    private String           _secret;
    private UriBuilder       _uriBuilder;
    private Hashtable        _templateAndMatrixParameterValues;

    public Query(RESTDispatcher restDispatcher, HttpUtils httpUtils, String uriPrefix, String apiKey, String secret, String userUid) {

        _restDispatcher = restDispatcher;
        _httpUtils = httpUtils;
        _apiKey = apiKey;
        _secret = secret;
        _uriBuilder = new UriBuilder(httpUtils);
        _uriBuilder.addPathSegment(uriPrefix);
        _uriBuilder.addPathSegment("user/{userUid}/content/query");
        _templateAndMatrixParameterValues = new Hashtable();
        // Only a non-null userUid is stored, since Hashtable.put throws on null.
        if (userUid != null) _templateAndMatrixParameterValues.put("userUid", userUid);

    }

    /**
     * POST a content query for the given checksums, each sent as one "checksums" query parameter.
     */
    public RESTOperation post(
       boolean        useCaches,
       Object         caller,
       RESTCallback   callback,
       String         token,
       String[]       checksums,
       String         Accept)
    {

        Vector parameters = new Vector();

        Vector extraHeaders = new Vector();

        // Null entries are skipped and duplicates kept, one pair per entry in order: {"x", "x"}
        // puts checksums=x into the URI twice.
        if (checksums != null) {
            for (int i = 0; i < checksums.length; ++i) {
                if (checksums[i] != null) parameters.addElement(new KeyValuePair("checksums", checksums[i]));
            }
        }

        KeyValuePair[] inputParameters = null;
        if (parameters.size() > 0) {
            inputParameters = new KeyValuePair[parameters.size()];
            parameters.copyInto(inputParameters);
        }

        // The query parameters are part of the URI, since a POST without a body would send them as a form.
        String uri = _uriBuilder.buildUri(_templateAndMatrixParameterValues, inputParameters);
        // Cleared once the pairs are in the URI, so the dispatcher does not receive them a second
        // time.
        inputParameters = null;

        // Null is passed as parameters because the pairs are already part of the URI string the
        // authorization is derived from.
        String authorization = _httpUtils.createAuthHeader("POST", uri, null, _apiKey, _secret);
        if (authorization != null) extraHeaders.addElement(new KeyValuePair("Authorization", authorization));

        // Only an Authorization header can be collected here, so requestHeaders is null when
        // createAuthHeader returns null.
        KeyValuePair[] requestHeaders = null;
        if (extraHeaders.size() > 0) {
            requestHeaders = new KeyValuePair[extraHeaders.size()];
            extraHeaders.copyInto(requestHeaders);
        }

        return _restDispatcher.post(useCaches, inputParameters, uri, requestHeaders, Accept, token, caller, callback);
    }

}
