package com.bridato.lcc.cs.shares.shareuid;

import com.bridato.http.HttpUtils;
import com.bridato.lcc.cs.CSResource;
import com.bridato.rest.RESTCallback;
import com.bridato.rest.RESTDispatcher;
import com.bridato.rest.RESTOperation;

/**
 * The {server}/shares/{shareUid}/view resource: whether the user has seen a share since it last
 * changed.
 */
public class View extends CSResource {

    public View(RESTDispatcher restDispatcher, HttpUtils httpUtils, String uriPrefix, String apiKey, String secret, String shareUid) {
        super(restDispatcher, httpUtils, uriPrefix, apiKey, secret, "shares/{shareUid}/view");
        putTemplateValue("shareUid", shareUid);
    }

    /** PUT {server}/shares/{shareUid}/view: marks the share as viewed. */
    public RESTOperation view(boolean useCaches, Object caller, RESTCallback callback, String token, String Accept) {
        return put(useCaches, caller, callback, token, null, null, Accept);
    }

    /** DELETE {server}/shares/{shareUid}/view: marks the share as not viewed. */
    public RESTOperation unview(boolean useCaches, Object caller, RESTCallback callback, String token, String Accept) {
        return delete(useCaches, caller, callback, token, null, null, Accept);
    }
}
