package com.bridato.lcc.cs;

import com.bridato.http.HttpUtils;
import com.bridato.rest.RESTCallback;
import com.bridato.rest.RESTDispatcher;
import com.bridato.rest.RESTOperation;

import java.util.Vector;

/**
 * The {server}/shares resource: one page of the shares the user takes part in, as Shares.
 */
public class Shares extends CSResource {

    public Shares(RESTDispatcher restDispatcher, HttpUtils httpUtils, String uriPrefix, String apiKey, String secret) {
        super(restDispatcher, httpUtils, uriPrefix, apiKey, secret, "shares");
    }

    /**
     * GET {server}/shares; each non-null argument is a query parameter of its own name (dates in
     * the W3C form, e.g. 2016-05-01T10:00:00+0000).
     */
    public RESTOperation getShares(boolean useCaches, Object caller, RESTCallback callback, String token, String cursor,
            String filter, String direction, String since, String until, String count, String acceptLanguage, String Accept) {
        Vector parameters = new Vector();
        addParameter(parameters, "cursor", cursor);
        addParameter(parameters, "filter", filter);
        addParameter(parameters, "direction", direction);
        addParameter(parameters, "since", since);
        addParameter(parameters, "until", until);
        addParameter(parameters, "count", count);
        return get(useCaches, caller, callback, token, null, parameters, acceptLanguage, Accept);
    }
}
