package com.bridato.lcc.cs.user.useruid;

import com.bridato.http.HttpUtils;
import com.bridato.lcc.cs.CSResource;
import com.bridato.rest.RESTCallback;
import com.bridato.rest.RESTDispatcher;
import com.bridato.rest.RESTOperation;

import com.bridato.lcc.cs.model.Share;

/**
 * The {server}/user/{userUid}/shares resource: the shares the user owns.
 */
public class Shares extends CSResource {

    public Shares(RESTDispatcher restDispatcher, HttpUtils httpUtils, String uriPrefix, String apiKey, String secret, String userUid) {
        super(restDispatcher, httpUtils, uriPrefix, apiKey, secret, "user/{userUid}/shares");
        putTemplateValue("userUid", userUid);
    }

    /** POST {server}/user/{userUid}/shares with the Share as XML body; answered with the created Share. */
    public RESTOperation createShare(boolean useCaches, Object caller, RESTCallback callback, String token, Share share, String Accept) {
        return post(useCaches, caller, callback, token, null, share, Accept);
    }
}
