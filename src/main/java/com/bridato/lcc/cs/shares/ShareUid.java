/*
 * Binds a client to one share's URI: the constructor gives CSResource a template with a {shareUid}
 * placeholder and then fills it. getShare issues a GET with no query parameters.
 */
package com.bridato.lcc.cs.shares;

import com.bridato.http.HttpUtils;
import com.bridato.lcc.cs.CSResource;
import com.bridato.rest.RESTCallback;
import com.bridato.rest.RESTDispatcher;
import com.bridato.rest.RESTOperation;

/**
 * The {server}/shares/{shareUid} resource: one share with its members, resources and links.
 */
public class ShareUid extends CSResource {

    public ShareUid(RESTDispatcher restDispatcher, HttpUtils httpUtils, String uriPrefix, String apiKey, String secret, String shareUid) {
        super(restDispatcher, httpUtils, uriPrefix, apiKey, secret, "shares/{shareUid}");
        // Fills the placeholder in the template passed to super, so requests from this instance go
        // to the share given here.
        putTemplateValue("shareUid", shareUid);
    }

    /** GET {server}/shares/{shareUid}, answered with a Share. */
    public RESTOperation getShare(boolean useCaches, Object caller, RESTCallback callback, String token, String acceptLanguage, String Accept) {
        return get(useCaches, caller, callback, token, null, null, acceptLanguage, Accept);
    }
}
