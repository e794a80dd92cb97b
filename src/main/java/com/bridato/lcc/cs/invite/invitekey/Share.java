/*
 * Wraps the invite/{inviteKey}/share path, with the key filled in by the constructor. getInvite
 * sends a signed GET with no query parameters and an optional Accept-Language header.
 */
package com.bridato.lcc.cs.invite.invitekey;

import com.bridato.http.HttpUtils;
import com.bridato.lcc.cs.CSResource;
import com.bridato.rest.RESTCallback;
import com.bridato.rest.RESTDispatcher;
import com.bridato.rest.RESTOperation;

/**
 * The {server}/invite/{inviteKey}/share resource: the share an invitation key opens.
 */
public class Share extends CSResource {

    public Share(RESTDispatcher restDispatcher, HttpUtils httpUtils, String uriPrefix, String apiKey, String secret, String inviteKey) {
        super(restDispatcher, httpUtils, uriPrefix, apiKey, secret, "invite/{inviteKey}/share");
        // A null inviteKey stores nothing and leaves "{inviteKey}" in the path as written.
        putTemplateValue("inviteKey", inviteKey);
    }

    /** GET {server}/invite/{inviteKey}/share, answered with a Share. */
    public RESTOperation getInvite(boolean useCaches, Object caller, RESTCallback callback, String token, String acceptLanguage, String Accept) {
        // Passing null for parameters makes CSResource sign and send with no parameter array at
        // all.
        return get(useCaches, caller, callback, token, null, null, acceptLanguage, Accept);
    }
}
