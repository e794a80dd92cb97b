package com.bridato.lcc.cs.shares.shareuid;

import com.bridato.http.HttpUtils;
import com.bridato.lcc.cs.CSResource;
import com.bridato.rest.RESTCallback;
import com.bridato.rest.RESTDispatcher;
import com.bridato.rest.RESTOperation;

import java.util.Vector;

/**
 * The {server}/shares/{shareUid}/resources resource: the items of one share.
 */
public class Resources extends CSResource {

    public Resources(RESTDispatcher restDispatcher, HttpUtils httpUtils, String uriPrefix, String apiKey, String secret, String shareUid) {
        super(restDispatcher, httpUtils, uriPrefix, apiKey, secret, "shares/{shareUid}/resources");
        putTemplateValue("shareUid", shareUid);
    }

    /** POST the Resources as XML body; answered with the added Resources. */
    public RESTOperation addResources(boolean useCaches, Object caller, RESTCallback callback, String token,
            com.bridato.lcc.cs.model.Resources resources, String Accept) {
        return post(useCaches, caller, callback, token, null, resources, Accept);
    }

    /**
     * GET one page of resources, query parameters cursor, type, subType and count when not null;
     * answered with Resources whose "next"/"previous" links carry "cursor=".
     */
    public RESTOperation getResources(boolean useCaches, Object caller, RESTCallback callback, String token, String cursor,
            String type, String subType, String count, String acceptLanguage, String Accept) {
        Vector parameters = new Vector();
        addParameter(parameters, "cursor", cursor);
        addParameter(parameters, "type", type);
        addParameter(parameters, "subType", subType);
        addParameter(parameters, "count", count);
        return get(useCaches, caller, callback, token, null, parameters, acceptLanguage, Accept);
    }

    /** DELETE the resources named by one query parameter resourceUid per uid. */
    public RESTOperation removeResources(boolean useCaches, Object caller, RESTCallback callback, String token, String[] resourceUid, String Accept) {
        Vector parameters = new Vector();
        addParameters(parameters, "resourceUid", resourceUid);
        return delete(useCaches, caller, callback, token, null, parameters, Accept);
    }
}
