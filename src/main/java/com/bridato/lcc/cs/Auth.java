package com.bridato.lcc.cs;

import com.bridato.http.HttpUtils;
import com.bridato.rest.RESTCallback;
import com.bridato.rest.RESTDispatcher;
import com.bridato.rest.RESTOperation;

import java.util.Vector;

/**
 * The {server}/auth resource of the cloud-share service: trades the user's token (and, for an
 * invitation, its key, secret and pin) for a share token, returned as a ShareAuth.
 */
public class Auth extends CSResource {

    public Auth(RESTDispatcher restDispatcher, HttpUtils httpUtils, String uriPrefix, String apiKey, String secret) {
        super(restDispatcher, httpUtils, uriPrefix, apiKey, secret, "auth");
    }

    /** POST {server}/auth, form parameters shareUid, inviteKey, secret and pin when not null. */
    public RESTOperation authenticate(boolean useCaches, Object caller, RESTCallback callback, String token,
            String shareUid, String inviteKey, String inviteSecret, String pin, String Accept) {
        Vector parameters = new Vector();
        addParameter(parameters, "shareUid", shareUid);
        addParameter(parameters, "inviteKey", inviteKey);
        addParameter(parameters, "secret", inviteSecret);
        addParameter(parameters, "pin", pin);
        return post(useCaches, caller, callback, token, null, parameters, null, Accept);
    }
}
