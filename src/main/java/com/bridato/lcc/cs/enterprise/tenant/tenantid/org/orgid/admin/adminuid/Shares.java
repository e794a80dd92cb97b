/*
 * Serves an administrator's view of an organisation's shares. The constructor fills the tenantId,
 * orgId and adminUid templates of the path once, and every getShares call reuses them. getShares
 * turns its non-null filters into query parameters and sends a signed GET with an optional
 * Accept-Language header.
 */
package com.bridato.lcc.cs.enterprise.tenant.tenantid.org.orgid.admin.adminuid;

import com.bridato.http.HttpUtils;
import com.bridato.lcc.cs.CSResource;
import com.bridato.rest.RESTCallback;
import com.bridato.rest.RESTDispatcher;
import com.bridato.rest.RESTOperation;

import java.util.Vector;

/**
 * The {server}/enterprise/tenant/{tenantId}/org/{orgId}/admin/{adminUid}/shares resource: the
 * shares of an organisation as its administrator sees them.
 */
public class Shares extends CSResource {

    public Shares(RESTDispatcher restDispatcher, HttpUtils httpUtils, String uriPrefix, String apiKey, String secret,
            String tenantId, String orgId, String adminUid) {
        super(restDispatcher, httpUtils, uriPrefix, apiKey, secret, "enterprise/tenant/{tenantId}/org/{orgId}/admin/{adminUid}/shares");
        // A null id stores nothing, so its template stays literal in the built path, for example
        // ".../tenant/{tenantId}/org/..." when tenantId is null.
        putTemplateValue("tenantId", tenantId);
        putTemplateValue("orgId", orgId);
        putTemplateValue("adminUid", adminUid);
    }

    /** GET one page of shares; each non-null argument is a query parameter. */
    public RESTOperation getShares(boolean useCaches, Object caller, RESTCallback callback, String token, String cursor,
            String owner, String sharer, String timeline, String order, String since, String until, String count,
            String acceptLanguage, String Accept) {
        Vector parameters = new Vector();
        // Parameters are added in this fixed order, and CSResource keeps that order when it passes
        // them to the signing step and the dispatcher. Null arguments are left out entirely, never
        // sent empty.
        addParameter(parameters, "cursor", cursor);
        addParameter(parameters, "owner", owner);
        addParameter(parameters, "sharer", sharer);
        addParameter(parameters, "timeline", timeline);
        addParameter(parameters, "order", order);
        addParameter(parameters, "since", since);
        addParameter(parameters, "until", until);
        addParameter(parameters, "count", count);
        return get(useCaches, caller, callback, token, null, parameters, acceptLanguage, Accept);
    }
}
