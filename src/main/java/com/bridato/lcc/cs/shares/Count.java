/*
 * Builds the GET request for the share count resource from optional filter and time-range values.
 * It hands the request to the inherited get and returns that RESTOperation to the caller.
 */
package com.bridato.lcc.cs.shares;

import com.bridato.http.HttpUtils;
import com.bridato.lcc.cs.CSResource;
import com.bridato.rest.RESTCallback;
import com.bridato.rest.RESTDispatcher;
import com.bridato.rest.RESTOperation;

import java.util.Vector;

/**
 * The {server}/shares/count resource: the number of shares of a category, as Count.
 */
public class Count extends CSResource {

    public Count(RESTDispatcher restDispatcher, HttpUtils httpUtils, String uriPrefix, String apiKey, String secret) {
        super(restDispatcher, httpUtils, uriPrefix, apiKey, secret, "shares/count");
    }

    /** GET {server}/shares/count with the non-null query parameters filter, direction, since, until. */
    public RESTOperation getCount(boolean useCaches, Object caller, RESTCallback callback, String token, String filter,
            String direction, String since, String until, String acceptLanguage, String Accept) {
        // Parameters are added in the fixed order filter, direction, since, until, and are handed
        // to get in that order. No template value is set because this path has no placeholder.
        Vector parameters = new Vector();
        addParameter(parameters, "filter", filter);
        addParameter(parameters, "direction", direction);
        addParameter(parameters, "since", since);
        addParameter(parameters, "until", until);
        return get(useCaches, caller, callback, token, null, parameters, acceptLanguage, Accept);
    }
}
