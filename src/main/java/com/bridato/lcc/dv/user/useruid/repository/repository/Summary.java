/*
 * Sends the signed summary GET for one user's repository. The constructor fixes the path template
 * and its userUid and repository values. get turns each non-null optional argument into a query
 * pair, builds the URI, and derives an Authorization value from the method, URI, pairs, key and
 * secret. It then passes everything to the dispatcher and returns the RESTOperation. All values
 * are strings passed through as given, so dates, counts and offsets are not checked here.
 */
package com.bridato.lcc.dv.user.useruid.repository.repository;

import com.bridato.http.HttpUtils;
import com.bridato.http.UriBuilder;
import com.bridato.lcc.platform.KeyValuePair;
import com.bridato.rest.RESTCallback;
import com.bridato.rest.RESTDispatcher;
import com.bridato.rest.RESTOperation;

import java.util.Hashtable;
import java.util.Vector;

/**
 * A class representing the {server}/user/{userUid}/repository/{repository}/summary resource: search
 * summaries within one repository.
 */
public class Summary {

    private RESTDispatcher   _restDispatcher;
    private HttpUtils        _httpUtils;
    private String           _apiKey;
    private String           _secret;
    private UriBuilder       _uriBuilder;
    /**
     * Placeholder name to value for the path template. It is filled once, in the constructor.
     */
    private Hashtable        _templateAndMatrixParameterValues;

    public Summary(RESTDispatcher restDispatcher, HttpUtils httpUtils, String uriPrefix, String apiKey, String secret, String repositoryName, String userUid) {

        _restDispatcher = restDispatcher;
        _httpUtils = httpUtils;
        _apiKey = apiKey;
        _secret = secret;
        _uriBuilder = new UriBuilder(httpUtils);
        _uriBuilder.addPathSegment(uriPrefix);
        _uriBuilder.addPathSegment("user/{userUid}/repository/{repository}/summary");
        _templateAndMatrixParameterValues = new Hashtable();
        // Null arguments leave their key out of the map; Hashtable would throw on a null value.
        if (repositoryName != null) _templateAndMatrixParameterValues.put("repository", repositoryName);
        if (userUid != null) _templateAndMatrixParameterValues.put("userUid", userUid);

    }

    /**
     * GET the summary of a field (a summaryResults reply).
     */
    public RESTOperation get(
       boolean        useCaches,
       Object         caller,
       RESTCallback   callback,
       String         token,
       String         field,
       String         filter,
       String         singleRepositoryUsage,
       String         startDate,
       String         endDate,
       String         gap,
       String         sort,
       String         start,
       String         count,
       String         X_Http_Method_Override,
       String         Accept)
    {

        Vector parameters = new Vector();

        Vector extraHeaders = new Vector();

        // Nine optional pairs are added in this fixed order, each only when non-null. For example,
        // field "size" and count "10", with the rest null, give two pairs, field then count.
        if (field != null) parameters.addElement(new KeyValuePair("field", field));
        if (filter != null) parameters.addElement(new KeyValuePair("filter", filter));
        if (singleRepositoryUsage != null) parameters.addElement(new KeyValuePair("singleRepositoryUsage", singleRepositoryUsage));
        if (startDate != null) parameters.addElement(new KeyValuePair("startDate", startDate));
        if (endDate != null) parameters.addElement(new KeyValuePair("endDate", endDate));
        if (gap != null) parameters.addElement(new KeyValuePair("gap", gap));
        if (sort != null) parameters.addElement(new KeyValuePair("sort", sort));
        if (start != null) parameters.addElement(new KeyValuePair("start", start));
        if (count != null) parameters.addElement(new KeyValuePair("count", count));
        // The override is a header, not a query pair, so it is not part of inputParameters.
        if (X_Http_Method_Override != null) extraHeaders.addElement(new KeyValuePair("x-http-method-override", X_Http_Method_Override));

        // When all nine arguments are null this stays null, and the request is signed and sent
        // without parameters.
        KeyValuePair[] inputParameters = null;
        if (parameters.size() > 0) {
            inputParameters = new KeyValuePair[parameters.size()];
            parameters.copyInto(inputParameters);
        }

        String uri = _uriBuilder.buildUri(_templateAndMatrixParameterValues, null);

        // The query pairs are given to the signer as well as to the dispatcher, so the same array
        // feeds both.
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
