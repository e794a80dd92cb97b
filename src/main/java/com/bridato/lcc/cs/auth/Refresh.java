/*
 * Wraps the auth/refresh path under the server prefix. refresh builds a signed POST through
 * CSResource with the share token as its only parameter and sends no Accept-Language header.
 */
package com.bridato.lcc.cs.auth;

import com.bridato.http.HttpUtils;
import com.bridato.lcc.cs.CSResource;
import com.bridato.rest.RESTCallback;
import com.bridato.rest.RESTDispatcher;
import com.bridato.rest.RESTOperation;

import java.util.Vector;

/**
 * The {server}/auth/refresh resource: renews a share token, returned as a ShareAuth.
 */
public class Refresh extends CSResource {

    public Refresh(RESTDispatcher restDispatcher, HttpUtils httpUtils, String uriPrefix, String apiKey, String secret) {
        super(restDispatcher, httpUtils, uriPrefix, apiKey, secret, "auth/refresh");
    }

    /** POST {server}/auth/refresh, form parameter shareToken. */
    public RESTOperation refresh(boolean useCaches, Object caller, RESTCallback callback, String token, String shareToken, String Accept) {
        Vector parameters = new Vector();
        // A null shareToken adds nothing and leaves the list empty, so CSResource passes no
        // parameters to the signing step or the dispatcher.
        addParameter(parameters, "shareToken", shareToken);
        return post(useCaches, caller, callback, token, null, parameters, null, Accept);
    }
}
