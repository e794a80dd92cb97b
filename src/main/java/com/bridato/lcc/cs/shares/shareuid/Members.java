package com.bridato.lcc.cs.shares.shareuid;

import com.bridato.http.HttpUtils;
import com.bridato.lcc.cs.CSResource;
import com.bridato.rest.RESTCallback;
import com.bridato.rest.RESTDispatcher;
import com.bridato.rest.RESTOperation;

import java.util.Vector;

/**
 * The {server}/shares/{shareUid}/members resource: the members of one share.
 */
public class Members extends CSResource {

    public Members(RESTDispatcher restDispatcher, HttpUtils httpUtils, String uriPrefix, String apiKey, String secret, String shareUid) {
        super(restDispatcher, httpUtils, uriPrefix, apiKey, secret, "shares/{shareUid}/members");
        putTemplateValue("shareUid", shareUid);
    }

    /** POST the Members (and the message for them) as XML body; answered with the added Members. */
    public RESTOperation addMembers(boolean useCaches, Object caller, RESTCallback callback, String token,
            com.bridato.lcc.cs.model.Members members, String Accept) {
        return post(useCaches, caller, callback, token, null, members, Accept);
    }

    /** GET one page of members, query parameters cursor and count when not null; answered with Members. */
    public RESTOperation getMembers(boolean useCaches, Object caller, RESTCallback callback, String token, String cursor,
            String count, String acceptLanguage, String Accept) {
        Vector parameters = new Vector();
        addParameter(parameters, "cursor", cursor);
        addParameter(parameters, "count", count);
        return get(useCaches, caller, callback, token, null, parameters, acceptLanguage, Accept);
    }

    /** DELETE the members named by one query parameter memberUid per uid. */
    public RESTOperation removeMembers(boolean useCaches, Object caller, RESTCallback callback, String token, String[] memberUid, String Accept) {
        Vector parameters = new Vector();
        addParameters(parameters, "memberUid", memberUid);
        return delete(useCaches, caller, callback, token, null, parameters, Accept);
    }
}
