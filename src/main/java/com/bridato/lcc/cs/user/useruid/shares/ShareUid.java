/*
 * Addresses one share under its owning user and sends a DELETE for it. Both uid template values
 * are stored at construction, before any request is made.
 */
package com.bridato.lcc.cs.user.useruid.shares;

import com.bridato.http.HttpUtils;
import com.bridato.lcc.cs.CSResource;
import com.bridato.rest.RESTCallback;
import com.bridato.rest.RESTDispatcher;
import com.bridato.rest.RESTOperation;

/**
 * The {server}/user/{userUid}/shares/{shareUid} resource: one share the user owns.
 */
public class ShareUid extends CSResource {

    public ShareUid(RESTDispatcher restDispatcher, HttpUtils httpUtils, String uriPrefix, String apiKey, String secret, String userUid, String shareUid) {
        super(restDispatcher, httpUtils, uriPrefix, apiKey, secret, "user/{userUid}/shares/{shareUid}");
        putTemplateValue("userUid", userUid);
        // The template holds both {userUid} and {shareUid}, so each gets a value here.
        putTemplateValue("shareUid", shareUid);
    }

    /** DELETE {server}/user/{userUid}/shares/{shareUid}. */
    public RESTOperation deleteShare(boolean useCaches, Object caller, RESTCallback callback, String token, String Accept) {
        // No parameters and no body are sent; the share is named by the path alone.
        return delete(useCaches, caller, callback, token, null, null, Accept);
    }
}
