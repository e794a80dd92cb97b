/*
 * Wraps the decline action of one share. The constructor fills {shareUid} in the path template,
 * and decline sends a PUT with no parameters through the inherited put, returning its
 * RESTOperation.
 */
package com.bridato.lcc.cs.shares.shareuid;

import com.bridato.http.HttpUtils;
import com.bridato.lcc.cs.CSResource;
import com.bridato.rest.RESTCallback;
import com.bridato.rest.RESTDispatcher;
import com.bridato.rest.RESTOperation;

/**
 * The {server}/shares/{shareUid}/decline resource: declines the invitation to a share.
 */
public class Decline extends CSResource {

    public Decline(RESTDispatcher restDispatcher, HttpUtils httpUtils, String uriPrefix, String apiKey, String secret, String shareUid) {
        super(restDispatcher, httpUtils, uriPrefix, apiKey, secret, "shares/{shareUid}/decline");
        putTemplateValue("shareUid", shareUid);
    }

    /** PUT {server}/shares/{shareUid}/decline. */
    public RESTOperation decline(boolean useCaches, Object caller, RESTCallback callback, String token, String Accept) {
        // Nothing beyond the token and the Accept value is given to put; its two other arguments
        // are null.
        return put(useCaches, caller, callback, token, null, null, Accept);
    }
}
