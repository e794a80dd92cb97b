/*
 * Wraps the invite/{inviteKey}/pin/send path, with the key filled in once by the constructor.
 * sendPin posts to it, signed, with no parameters and an optional Accept-Language header.
 */
package com.bridato.lcc.cs.invite.invitekey.pin;

import com.bridato.http.HttpUtils;
import com.bridato.lcc.cs.CSResource;
import com.bridato.rest.RESTCallback;
import com.bridato.rest.RESTDispatcher;
import com.bridato.rest.RESTOperation;

/**
 * The {server}/invite/{inviteKey}/pin/send resource: asks the service to send the invitation's pin
 * to the invited member.
 */
public class Send extends CSResource {

    public Send(RESTDispatcher restDispatcher, HttpUtils httpUtils, String uriPrefix, String apiKey, String secret, String inviteKey) {
        super(restDispatcher, httpUtils, uriPrefix, apiKey, secret, "invite/{inviteKey}/pin/send");
        // The key is encoded through HttpUtils when each request's path is built; a null key
        // leaves "{inviteKey}" unreplaced.
        putTemplateValue("inviteKey", inviteKey);
    }

    /** POST {server}/invite/{inviteKey}/pin/send. */
    public RESTOperation sendPin(boolean useCaches, Object caller, RESTCallback callback, String token, String acceptLanguage, String Accept) {
        // Null parameters reach CSResource as no parameters, so the POST carries no form
        // parameters to either the signing step or the dispatcher.
        return post(useCaches, caller, callback, token, null, null, acceptLanguage, Accept);
    }
}
