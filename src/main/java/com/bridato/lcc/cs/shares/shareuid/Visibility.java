/*
 * Wraps the visibility resource of one share. The constructor fixes the shareUid template value
 * once, and updateVisibility sends a PUT through the CSResource base carrying the visibility value
 * as a parameter.
 */
package com.bridato.lcc.cs.shares.shareuid;

import com.bridato.http.HttpUtils;
import com.bridato.lcc.cs.CSResource;
import com.bridato.rest.RESTCallback;
import com.bridato.rest.RESTDispatcher;
import com.bridato.rest.RESTOperation;

import java.util.Vector;

/**
 * The {server}/shares/{shareUid}/visibility resource: whether a share is "private" or "public".
 */
public class Visibility extends CSResource {

    public Visibility(RESTDispatcher restDispatcher, HttpUtils httpUtils, String uriPrefix, String apiKey, String secret, String shareUid) {
        super(restDispatcher, httpUtils, uriPrefix, apiKey, secret, "shares/{shareUid}/visibility");
        // The path template contains {shareUid}, so its value is stored here before any request is
        // built.
        putTemplateValue("shareUid", shareUid);
    }

    /** PUT with the form parameter visibility. */
    public RESTOperation updateVisibility(boolean useCaches, Object caller, RESTCallback callback, String token, String visibility, String Accept) {
        Vector parameters = new Vector();
        addParameter(parameters, "visibility", visibility);
        // The visibility value travels only in the parameters vector. The fifth argument stays
        // null, as in the other share resources.
        return put(useCaches, caller, callback, token, null, parameters, Accept);
    }
}
