/*
 * Builds signed GET requests for a user's message list, its counts and single messages, all under
 * one path prefix. Each public method prepares its own path suffix, template values and query
 * parameters, then hands them to buildGet. buildGet joins the prefix, the fixed messages path and
 * the suffix, fills the placeholders, signs the result and passes everything to the dispatcher.
 * The userUid value is stored once at construction and read by every request; getMessage copies it
 * into a fresh table so per-call message ids stay out of later calls.
 */
package com.bridato.lcc.mm.user.useruid;

import com.bridato.http.HttpUtils;
import com.bridato.http.UriBuilder;
import com.bridato.lcc.platform.KeyValuePair;
import com.bridato.rest.RESTCallback;
import com.bridato.rest.RESTDispatcher;
import com.bridato.rest.RESTOperation;

import java.util.Hashtable;
import java.util.Vector;

/**
 * A class representing the {server}/user/{userUid}/messages resource of the message service, with
 * its counts and single-message sub-resources. Each request is signed with the key and secret
 * (none when the key is null) and built by the dispatcher, which sends the token.
 */
public class Messages {

    private RESTDispatcher   _restDispatcher;
    private HttpUtils        _httpUtils;
    private String           _uriPrefix;
    private String           _apiKey;
    private String           _secret;
    /**
     * Holds only userUid, and only when it was not null; without that entry {userUid} has no value
     * when the URI is built.
     */
    private Hashtable        _templateAndMatrixParameterValues;

    public Messages(RESTDispatcher restDispatcher, HttpUtils httpUtils, String uriPrefix, String apiKey, String secret, String userUid) {

        _restDispatcher = restDispatcher;
        _httpUtils = httpUtils;
        _uriPrefix = uriPrefix;
        _apiKey = apiKey;
        _secret = secret;
        _templateAndMatrixParameterValues = new Hashtable();
        if (userUid != null) _templateAndMatrixParameterValues.put("userUid", userUid);

    }

    /**
     * GET the user's messages. Each non-null argument is sent as a query parameter of its own
     * name; every entry of id and folder as one "id" or "folder" parameter.
     */
    public RESTOperation get(
       boolean        useCaches,
       Object         caller,
       RESTCallback   callback,
       String         token,
       String[]       id,
       String[]       folder,
       String         sortOn,
       String         fromDate,
       String         toDate,
       String         count,
       String         offset,
       String         Accept)
    {

        // Insertion order is the order the parameters are signed and sent in: all ids, then all
        // folders, then the scalar filters. For id = {"a", null, "b"} and count = "20", the list
        // holds id=a, id=b, count=20.
        Vector queryParameters = new Vector();

        if (id != null) {
            for (int i = 0; i < id.length; ++i) {
                if (id[i] != null) queryParameters.addElement(new KeyValuePair("id", id[i]));
            }
        }
        if (folder != null) {
            for (int i = 0; i < folder.length; ++i) {
                if (folder[i] != null) queryParameters.addElement(new KeyValuePair("folder", folder[i]));
            }
        }
        if (sortOn != null) queryParameters.addElement(new KeyValuePair("sortOn", sortOn));
        if (fromDate != null) queryParameters.addElement(new KeyValuePair("fromDate", fromDate));
        if (toDate != null) queryParameters.addElement(new KeyValuePair("toDate", toDate));
        if (count != null) queryParameters.addElement(new KeyValuePair("count", count));
        if (offset != null) queryParameters.addElement(new KeyValuePair("offset", offset));

        return buildGet(useCaches, caller, callback, token, null, _templateAndMatrixParameterValues, queryParameters, Accept);
    }

    /** GET {server}/user/{userUid}/messages/counts. */
    public RESTOperation getCounts(boolean useCaches, Object caller, RESTCallback callback, String token, String Accept) {
        // An empty vector, not null, because buildGet reads its size.
        return buildGet(useCaches, caller, callback, token, "counts", _templateAndMatrixParameterValues, new Vector(), Accept);
    }

    /** GET {server}/user/{userUid}/messages/{messageId}. */
    public RESTOperation getMessage(boolean useCaches, Object caller, RESTCallback callback, String token, String messageId, String Accept) {
        // Copied so that the messageId put below belongs to this request only; putting it in the
        // shared table would keep it for every later call.
        Hashtable values = new Hashtable(_templateAndMatrixParameterValues);
        if (messageId != null) values.put("messageId", messageId);
        return buildGet(useCaches, caller, callback, token, "{messageId}", values, new Vector(), Accept);
    }

    /**
     * A null subPath means the bare messages resource; otherwise it is added as one more segment
     * and may itself hold a placeholder filled from templateValues.
     */
    private RESTOperation buildGet(boolean useCaches, Object caller, RESTCallback callback, String token, String subPath, Hashtable templateValues, Vector queryParameters, String Accept) {

        UriBuilder uriBuilder = new UriBuilder(_httpUtils);
        uriBuilder.addPathSegment(_uriPrefix);
        uriBuilder.addPathSegment("user/{userUid}/messages");
        if (subPath != null) uriBuilder.addPathSegment(subPath);

        KeyValuePair[] inputQueryParameters = null;
        // With no parameters the array stays null, so the signer and the dispatcher both get null
        // rather than an empty array.
        if (queryParameters.size() > 0) {
            inputQueryParameters = new KeyValuePair[queryParameters.size()];
            for (int i = 0; i < queryParameters.size(); ++i) {
                inputQueryParameters[i] = (KeyValuePair)queryParameters.elementAt(i);
            }
        }

        String uri = uriBuilder.buildUri(templateValues, null);

        // Signed over the URI and the query parameters, which the platform appends when it sends.
        String authorization = _httpUtils.createAuthHeader("GET", uri, inputQueryParameters, _apiKey, _secret);

        KeyValuePair[] requestHeaders = null;
        // Only a non-null value becomes a header; otherwise the dispatcher gets null for the
        // header list.
        if (authorization != null) requestHeaders = new KeyValuePair[] { new KeyValuePair("Authorization", authorization) };

        return _restDispatcher.get(useCaches, inputQueryParameters, uri, requestHeaders, Accept, token, caller, callback);

    }
}
