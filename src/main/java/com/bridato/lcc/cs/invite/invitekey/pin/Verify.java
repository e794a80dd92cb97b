/*
 * Wraps the invite/{inviteKey}/pin/verify path, with the key set by the constructor. verifyPin
 * posts the pin as the single form parameter, signed through CSResource, without an
 * Accept-Language header.
 */
package com.bridato.lcc.cs.invite.invitekey.pin;

import com.bridato.http.HttpUtils;
import com.bridato.lcc.cs.CSResource;
import com.bridato.rest.RESTCallback;
import com.bridato.rest.RESTDispatcher;
import com.bridato.rest.RESTOperation;

import java.util.Vector;

/**
 * The {server}/invite/{inviteKey}/pin/verify resource: checks the pin of an invitation.
 */
public class Verify extends CSResource {

    public Verify(RESTDispatcher restDispatcher, HttpUtils httpUtils, String uriPrefix, String apiKey, String secret, String inviteKey) {
        super(restDispatcher, httpUtils, uriPrefix, apiKey, secret, "invite/{inviteKey}/pin/verify");
        // A null inviteKey leaves the "{inviteKey}" template in the path unreplaced.
        putTemplateValue("inviteKey", inviteKey);
    }

    /** POST {server}/invite/{inviteKey}/pin/verify with the form parameter pin. */
    public RESTOperation verifyPin(boolean useCaches, Object caller, RESTCallback callback, String token, String pin, String Accept) {
        Vector parameters = new Vector();
        // A null pin is dropped rather than sent empty, and the POST then goes out with no
        // parameters.
        addParameter(parameters, "pin", pin);
        return post(useCaches, caller, callback, token, null, parameters, null, Accept);
    }
}
