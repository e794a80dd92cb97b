/*
 * Serves share requests from in-memory maps: handle routes each path by its segments to handlers
 * for listings, members, resources, tokens, invites and group spaces, which answer mostly in XML.
 * The caller's access is worked out on each call: the owner counts as contributor, a member is
 * matched by user id, e-mail or phone digits, and a public share gives viewer. Share tokens are
 * random keys that point to a share, user and permission, and they stop resolving once their share
 * is deleted. Most changes call touched, which clears the viewed set so that members see the share
 * as unviewed again.
 */
package com.minonia.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.minonia.standin.CloudStandIn.Call;
import com.minonia.standin.CloudStandIn.Reply;
import com.minonia.standin.CloudStandIn.User;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in part: cloud share "CS" of the cloud stand-in server ({@link CloudStandIn}): shares with
 * their members and resources, share tokens (auth, refresh, multi), public invite links, viewed
 * state, abuse reports (POST cs/reportabuse), and the group spaces whose repository the vault
 * keeps. Members are matched to users by user id, e-mail or phone number.
 */
final class StandInShares {

    private static final String NS = "http://cloud.share.bridato.com/ns/1.0";
    private static final String XML_TYPE = "application/vnd.bridato.cloud.share-1.0+xml";
    private static final String JSON_TYPE = "application/vnd.bridato.cloud.share-1.0+json";
    private static final String[] MEMBER_FIELDS = {"uid", "userUid", "firstName", "lastName", "phoneNumber", "email", "contactId",
            "groupId", "permissions", "membershipStatus", "inviteKey"};
    private static final String[] RESOURCE_FIELDS = {"uid", "name", "type", "subType", "mimeType", "resourceId", "location",
            "contentToken", "size"};

    private static final class Share {
        final String uid;
        final String owner;
        String name;
        String visibility;
        String message;
        Integer expiresIn;
        final long created;
        long modified;
        long inboundModified;
        final String inviteKey;
        String repository;
        final List<Map<String, String>> members = new ArrayList<Map<String, String>>();
        final List<Map<String, String>> resources = new ArrayList<Map<String, String>>();
        final Map<String, Long> resourceDates = new HashMap<String, Long>();
        final Set<String> viewedBy = new HashSet<String>();
        int notifications;

        Share(String uid, String owner, long now) {
            this.uid = uid;
            this.owner = owner;
            created = now;
            modified = now;
            inboundModified = now;
            inviteKey = CloudStandIn.randomHex(10);
        }

        void touched(long now) {
            modified = now;
            inboundModified = now;
            viewedBy.clear();
        }
    }

    private static final class ShareToken {
        final String shareUid;
        final String lcid;
        final String permissions;

        ShareToken(String shareUid, String lcid, String permissions) {
            this.shareUid = shareUid;
            this.lcid = lcid;
            this.permissions = permissions;
        }
    }

    private final CloudStandIn mServer;
    private final Map<String, Share> mShares = new LinkedHashMap<String, Share>();
    private final Map<String, ShareToken> mTokens = new HashMap<String, ShareToken>();

    StandInShares(CloudStandIn server) {
        mServer = server;
    }

    /** The user a share token was issued to, or null. */
    String userOfShareToken(String token) {
        ShareToken shareToken = mTokens.get(token);
        return shareToken != null && mShares.containsKey(shareToken.shareUid) ? shareToken.lcid : null;
    }

    /** The owner of the share a share token is for, when the share holds a resource at that location; else null. */
    String ownerOfSharedLocation(String token, String location) {
        ShareToken shareToken = token != null ? mTokens.get(token) : null;
        Share share = shareToken != null ? mShares.get(shareToken.shareUid) : null;
        for (Map<String, String> resource : share != null ? share.resources : new ArrayList<Map<String, String>>()) {
            if (location.equals(resource.get("location"))) {
                return share.owner;
            }
        }
        return null;
    }

    /** Creates the share of a new group space and returns its uid. */
    String createGroupspaceShare(String owner, String name, String repository) {
        Share share = new Share("sh" + CloudStandIn.randomHex(8), owner, System.currentTimeMillis());
        share.name = name;
        share.visibility = "private";
        share.repository = repository;
        mShares.put(share.uid, share);
        return share.uid;
    }

    void renameShare(String uid, String name) {
        Share share = uid != null ? mShares.get(uid) : null;
        if (share != null) {
            share.name = name;
            share.touched(System.currentTimeMillis());
        }
    }

    void deleteGroupspaceShare(String uid) {
        if (uid != null) {
            mShares.remove(uid);
        }
    }

    // ---- who may see what ------------------------------------------------------------------------

    private static String digits(String s) {
        return s == null ? "" : s.replaceAll("[^0-9]", "");
    }

    private static boolean isMember(Map<String, String> member, User user) {
        if (user == null) {
            return false;
        }
        if (user.lcid.equals(member.get("userUid"))) {
            return true;
        }
        String email = member.get("email");
        if (email != null && (email.equalsIgnoreCase(user.email) || email.equalsIgnoreCase(user.login))) {
            return true;
        }
        String phone = digits(member.get("phoneNumber"));
        return !phone.isEmpty() && (phone.equals(digits(user.phone)) || phone.equals(digits(user.mdn)) || phone.equals(digits(user.login)));
    }

    private Map<String, String> memberOf(Share share, String lcid) {
        User user = mServer.userByLcid(lcid);
        for (Map<String, String> member : share.members) {
            if (isMember(member, user)) {
                return member;
            }
        }
        return null;
    }

    /** "contributor" for the owner, the member's permissions for a member, else null. */
    private String permissions(Share share, String lcid) {
        if (share.owner.equals(lcid)) {
            return "contributor";
        }
        Map<String, String> member = memberOf(share, lcid);
        if (member != null) {
            return member.get("permissions") != null ? member.get("permissions") : "viewer";
        }
        return "public".equals(share.visibility) ? "viewer" : null;
    }

    /** Whether a share is in a listing filter (inbound, outbound, unviewed, groupspace) for the user. */
    private boolean inFilter(Share share, String filter, String lcid) {
        boolean owned = share.owner.equals(lcid);
        boolean member = memberOf(share, lcid) != null;
        if ("groupspace".equalsIgnoreCase(filter)) {
            return share.repository != null && (owned || member);
        }
        if (share.repository != null) {
            return false;
        }
        if ("outbound".equalsIgnoreCase(filter)) {
            return owned;
        } else if ("inbound".equalsIgnoreCase(filter)) {
            return member;
        } else if ("unviewed".equalsIgnoreCase(filter)) {
            return member && !share.viewedBy.contains(lcid);
        }
        return owned || member;
    }

    // ---- XML ---------------------------------------------------------------------------------------

    private Reply xml(Call c, int status, StandInXml.Writer w) {
        return Reply.text(status, c.type(XML_TYPE), w.toString());
    }

    private Reply error(Call c, int status, String code, String message) {
        return CloudStandIn.xmlError(c, status, NS, XML_TYPE, code, message);
    }

    private String csBase() {
        return mServer.serviceUrl("cs");
    }

    private void userXml(StandInXml.Writer w, String element, String lcid) {
        User user = mServer.userByLcid(lcid);
        w.open(element).leaf("uid", lcid);
        if (user != null) {
            w.leaf("firstName", user.firstName()).leaf("email", user.email).leaf("phoneNumber", user.phone != null ? user.phone : user.mdn);
        }
        w.close(element);
    }

    private static void fieldsXml(StandInXml.Writer w, String element, Map<String, String> values, String[] fields, Long date) {
        w.open(element);
        for (String field : fields) {
            w.leaf(field, values.get(field));
        }
        if (date != null) {
            w.leaf("lastModifiedDate", CloudStandIn.date(date.longValue(), false));
        }
        w.close(element);
    }

    private void resourceXml(StandInXml.Writer w, String element, Share share, Map<String, String> resource) {
        w.open(element);
        for (String field : RESOURCE_FIELDS) {
            w.leaf(field, resource.get(field));
        }
        Long date = share.resourceDates.get(resource.get("uid"));
        w.leaf("lastModifiedDate", CloudStandIn.date(date != null ? date.longValue() : share.modified, false));
        if (resource.get("contentToken") != null) {
            w.empty("link", "rel", "content", "href",
                    mServer.serviceUrl("osg") + "user/" + share.owner + "/objects/ct/" + resource.get("contentToken") + "/content");
        }
        if (resource.get("location") != null) {
            // the owner's vault, where a share token reads the resource at its location (GET .../file?sharePath=)
            w.empty("link", "rel", "dv", "href", mServer.serviceUrl("dv") + "user/" + share.owner);
        }
        w.close(element);
    }

    /** A share as the caller sees it. */
    private void shareXml(StandInXml.Writer w, Share share, String lcid) {
        w.open("share", "xmlns", NS);
        w.empty("link", "rel", "self", "href", csBase() + "shares/" + share.uid);
        if ("public".equals(share.visibility)) {
            w.empty("link", "rel", "public", "href", csBase() + "invite/" + share.inviteKey + "/share");
        }
        if (share.repository != null) {
            w.empty("link", "rel", "invite", "href", csBase() + "invite/" + share.inviteKey + "/share/members/bind");
        }
        if (!share.owner.equals(lcid)) {
            w.empty("link", "rel", "leave", "href", csBase() + "shares/" + share.uid + "/leave");
        }
        w.leaf("uid", share.uid).leaf("name", share.name);
        userXml(w, "owner", share.owner);
        userXml(w, "sharer", share.owner);
        for (Map<String, String> resource : share.resources) {
            resourceXml(w, "resource", share, resource);
        }
        w.leaf("totalResourceCount", Integer.valueOf(share.repository != null ? 1 : share.resources.size()));
        for (Map<String, String> member : share.members) {
            fieldsXml(w, "member", member, MEMBER_FIELDS, null);
        }
        w.leaf("totalMemberCount", Integer.valueOf(share.members.size())).leaf("notificationMessage", share.message)
                .leaf("permissions", permissions(share, lcid)).leaf("expiresIn", share.expiresIn)
                .leaf("creationDate", CloudStandIn.date(share.created, false))
                .leaf("lastModifiedDate", CloudStandIn.date(share.modified, false))
                .leaf("inboundLastModifiedDate", CloudStandIn.date(share.inboundModified, false))
                .leaf("visibility", share.visibility).leaf("publicInviteKey", "public".equals(share.visibility) ? share.inviteKey : null);
        if (share.repository != null) {
            w.open("resourceSummaryGroup").leaf("type", "repo").leaf("subType", "GRP").leaf("count", Integer.valueOf(1))
                    .open("sample").leaf("uid", share.repository).leaf("name", share.name).leaf("type", "repo")
                    .leaf("resourceId", share.repository).leaf("lastModifiedDate", CloudStandIn.date(share.modified, false))
                    .close("sample").close("resourceSummaryGroup");
        } else {
            Map<String, List<Map<String, String>>> groups = new LinkedHashMap<String, List<Map<String, String>>>();
            for (Map<String, String> resource : share.resources) {
                String key = resource.get("type") + "/" + resource.get("subType");
                if (!groups.containsKey(key)) {
                    groups.put(key, new ArrayList<Map<String, String>>());
                }
                groups.get(key).add(resource);
            }
            for (List<Map<String, String>> group : groups.values()) {
                Map<String, String> sample = group.get(0);
                w.open("resourceSummaryGroup").leaf("type", sample.get("type") != null ? sample.get("type") : "file")
                        .leaf("subType", sample.get("subType")).leaf("count", Integer.valueOf(group.size()));
                resourceXml(w, "sample", share, sample);
                w.close("resourceSummaryGroup");
            }
        }
        w.leaf("viewedSinceShareLastModified", Boolean.valueOf(share.viewedBy.contains(lcid)));
        w.close("share");
    }

    /**
     * The group space form of a share, read by the app's Retrofit client: uid, name, dates and
     * counts as attributes, with the owner. Its root is "share", so the share service's own client
     * reads it as a share too.
     */
    private void groupspaceXml(StandInXml.Writer w, Share share, String lcid) {
        w.open("share", "xmlns", NS, "uid", share.uid, "name", share.name,
                "creationDate", CloudStandIn.date(share.created, false), "lastModifiedDate", CloudStandIn.date(share.modified, false),
                "inboundLastModifiedDate", CloudStandIn.date(share.inboundModified, false), "visibility", share.visibility,
                "totalResourceCount", String.valueOf(share.repository != null ? 1 : share.resources.size()),
                "totalMemberCount", String.valueOf(share.members.size()));
        userXml(w, "owner", share.owner);
        if (!share.owner.equals(lcid)) {
            w.empty("link", "rel", "leave", "href", csBase() + "shares/" + share.uid + "/leave");
        }
        w.close("share");
    }

    private static Map<String, String> fields(StandInXml.Node node, String[] names) {
        Map<String, String> values = new LinkedHashMap<String, String>();
        for (String name : names) {
            if (node.text(name) != null) {
                values.put(name, node.text(name));
            }
        }
        return values;
    }

    /** Adds a member (or updates the one with the same uid, e-mail or phone) and links it to a user when one matches. */
    private Map<String, String> addMember(Share share, Map<String, String> values) {
        Map<String, String> member = null;
        for (Map<String, String> existing : share.members) {
            if ((values.get("uid") != null && values.get("uid").equals(existing.get("uid")))
                    || (values.get("email") != null && values.get("email").equalsIgnoreCase(existing.get("email")))
                    || (!digits(values.get("phoneNumber")).isEmpty() && digits(values.get("phoneNumber")).equals(digits(existing.get("phoneNumber"))))) {
                member = existing;
            }
        }
        if (member == null) {
            member = new LinkedHashMap<String, String>();
            member.put("uid", "m" + CloudStandIn.randomHex(8));
            member.put("permissions", "viewer");
            member.put("membershipStatus", "invited");
            member.put("inviteKey", share.inviteKey);
            share.members.add(member);
        }
        for (Map.Entry<String, String> value : values.entrySet()) {
            if (!"uid".equals(value.getKey()) || member.get("uid") == null) {
                member.put(value.getKey(), value.getValue());
            }
        }
        User user = member.get("userUid") != null ? mServer.userByLcid(member.get("userUid")) : null;
        if (user == null) {
            User byLogin = mServer.findUser(member.get("email") != null ? member.get("email") : member.get("phoneNumber"));
            if (byLogin != null) {
                member.put("userUid", byLogin.lcid);
                user = byLogin;
            }
        }
        if (user != null) {
            if (member.get("email") == null && user.email != null) {
                member.put("email", user.email);
            }
            if (member.get("firstName") == null) {
                member.put("firstName", user.firstName());
            }
        }
        return member;
    }

    private void addResource(Share share, StandInXml.Node node, long now) {
        Map<String, String> resource = fields(node, RESOURCE_FIELDS);
        resource.put("uid", "r" + CloudStandIn.randomHex(8));
        // every resource has an id on the server, which the app's share cache keys resources by
        if (resource.get("resourceId") == null) {
            resource.put("resourceId", resource.get("contentToken") != null ? resource.get("contentToken")
                    : resource.get("uid"));
        }
        share.resources.add(resource);
        share.resourceDates.put(resource.get("uid"), Long.valueOf(now));
    }

    private String shareToken(Share share, String lcid, String permissions) {
        String token = "st" + CloudStandIn.randomHex(16);
        mTokens.put(token, new ShareToken(share.uid, lcid, permissions));
        return token;
    }

    // ---- requests --------------------------------------------------------------------------------

    /** /cs/...; index points after "cs". */
    Reply handle(Call c, int i) {
        String lcid = mServer.authorized(c);
        if (lcid == null) {
            return error(c, 401, "4001", "Missing or expired token");
        }
        String first = c.seg(i);
        int n = c.rest(i);
        if ("auth".equals(first)) {
            return auth(c, i, lcid);
        } else if ("user".equals(first) && n >= 3 && "shares".equals(c.seg(i + 2))) {
            return userShares(c, i, lcid);
        } else if ("invite".equals(first) && n >= 3) {
            return invite(c, i, lcid);
        } else if ("reportabuse".equals(first) && n == 1 && c.is("POST")) {
            return reportAbuse(c);
        } else if (!"shares".equals(first)) {
            return null;
        }
        if (n == 1 && c.is("GET")) {
            return list(c, lcid);
        }
        if (n == 2 && "count".equals(c.seg(i + 1)) && c.is("GET")) {
            String filter = c.param("direction") != null ? c.param("direction") : c.param("filter");
            int count = 0;
            for (Share share : mShares.values()) {
                if (inFilter(share, filter, lcid)) {
                    count++;
                }
            }
            return xml(c, 200, new StandInXml.Writer().leaf("count", Integer.valueOf(count), "xmlns", NS));
        }
        if (n == 5 && "api".equals(c.seg(i + 1)) && "members".equals(c.seg(i + 4)) && c.is("POST")) {
            return jsonMembers(c, mShares.get(c.seg(i + 3)), lcid, true);
        }
        Share share = mShares.get(c.seg(i + 1));
        if (share == null) {
            return error(c, 404, "3001", "No share " + c.seg(i + 1));
        }
        String permissions = permissions(share, lcid);
        if (permissions == null) {
            return error(c, 403, "3002", "Not a member of share " + share.uid);
        }
        if (n == 2 && c.is("GET")) {
            StandInXml.Writer w = new StandInXml.Writer();
            shareXml(w, share, lcid);
            return xml(c, 200, w);
        }
        String sub = c.seg(i + 2);
        long now = System.currentTimeMillis();
        boolean owner = share.owner.equals(lcid);
        if ("members".equals(sub) && n == 3) {
            if (c.is("GET")) {
                return members(c, share);
            } else if (c.is("PUT")) {
                return jsonMembers(c, share, lcid, false);
            } else if (c.is("POST")) {
                if (!owner && !"contributor".equals(permissions)) {
                    return error(c, 403, "3003", "Only the owner or a contributor adds members");
                }
                StandInXml.Node body = StandInXml.parse(c.body);
                StandInXml.Writer w = new StandInXml.Writer().open("members", "xmlns", NS);
                for (StandInXml.Node node : body != null ? body.all("member") : new ArrayList<StandInXml.Node>()) {
                    fieldsXml(w, "member", addMember(share, fields(node, MEMBER_FIELDS)), MEMBER_FIELDS, null);
                }
                if (body != null && body.text("notificationMessage") != null) {
                    share.message = body.text("notificationMessage");
                }
                share.touched(now);
                return xml(c, 200, w.close("members"));
            } else if (c.is("DELETE")) {
                if (!owner) {
                    return error(c, 403, "3003", "Only the owner removes members");
                }
                List<String> uids = c.params("memberUid");
                for (int k = share.members.size() - 1; k >= 0; k--) {
                    if (uids.contains(share.members.get(k).get("uid"))) {
                        share.members.remove(k);
                    }
                }
                share.touched(now);
                return Reply.empty(200);
            }
        } else if ("resources".equals(sub) && n == 3) {
            if (c.is("GET")) {
                return resources(c, share);
            } else if (c.is("POST")) {
                if (!owner && !"contributor".equals(permissions)) {
                    return error(c, 403, "3003", "Only the owner or a contributor adds resources");
                }
                StandInXml.Node body = StandInXml.parse(c.body);
                int before = share.resources.size();
                for (StandInXml.Node node : body != null ? body.all("resource") : new ArrayList<StandInXml.Node>()) {
                    addResource(share, node, now);
                }
                share.touched(now);
                StandInXml.Writer w = new StandInXml.Writer().open("resources", "xmlns", NS);
                for (Map<String, String> resource : share.resources.subList(before, share.resources.size())) {
                    resourceXml(w, "resource", share, resource);
                }
                return xml(c, 200, w.close("resources"));
            } else if (c.is("DELETE")) {
                if (!owner && !"contributor".equals(permissions)) {
                    return error(c, 403, "3003", "Only the owner or a contributor removes resources");
                }
                List<String> uids = c.params("resourceUid");
                for (int k = share.resources.size() - 1; k >= 0; k--) {
                    if (uids.contains(share.resources.get(k).get("uid"))) {
                        share.resources.remove(k);
                    }
                }
                share.touched(now);
                return Reply.empty(200);
            }
        } else if ("visibility".equals(sub) && n == 3 && c.is("PUT")) {
            if (!owner) {
                return error(c, 403, "3003", "Only the owner changes the visibility");
            }
            share.visibility = c.param("visibility");
            share.modified = now;
            StandInXml.Writer w = new StandInXml.Writer();
            shareXml(w, share, lcid);
            return xml(c, 200, w);
        } else if ("notifications".equals(sub) && n == 3 && c.is("POST")) {
            StandInXml.Node body = StandInXml.parse(c.body);
            share.notifications += body != null ? Math.max(1, body.all("recipient").size()) : 1;
            return Reply.empty(200);
        } else if (("accept".equals(sub) || "decline".equals(sub) || "leave".equals(sub)) && n == 3 && c.is("PUT")) {
            Map<String, String> member = memberOf(share, lcid);
            if (member == null) {
                return error(c, 403, "3004", "Not a member of share " + share.uid);
            }
            if ("accept".equals(sub)) {
                member.put("membershipStatus", "accepted");
                member.put("userUid", lcid);
            } else {
                share.members.remove(member);
                share.modified = now;
            }
            StandInXml.Writer w = new StandInXml.Writer();
            if ("leave".equals(sub)) {
                groupspaceXml(w, share, lcid);
            } else {
                shareXml(w, share, lcid);
            }
            return xml(c, 200, w);
        } else if ("view".equals(sub) && n == 3 && (c.is("PUT") || c.is("DELETE"))) {
            if (c.is("PUT")) {
                share.viewedBy.add(lcid);
            } else {
                share.viewedBy.remove(lcid);
            }
            return Reply.empty(200);
        }
        return null;
    }

    private Reply list(Call c, String lcid) {
        String filter = c.param("filter") != null ? c.param("filter") : c.param("direction");
        List<Share> matching = new ArrayList<Share>();
        for (Share share : mShares.values()) {
            if (inFilter(share, filter, lcid)) {
                matching.add(share);
            }
        }
        // newest first
        java.util.Collections.reverse(matching);
        int cursor = Math.max(0, c.intParam("cursor", 0));
        int count = c.intParam("count", 100);
        count = count > 0 ? count : 100;
        int to = Math.min(matching.size(), cursor + count);
        StandInXml.Writer w = new StandInXml.Writer().open("shares", "xmlns", NS).leaf("totalCount", Integer.valueOf(matching.size()));
        if (to < matching.size()) {
            w.empty("link", "rel", "next", "href", csBase() + "shares?" + (filter != null ? "filter=" + CloudStandIn.encode(filter) + "&" : "")
                    + "count=" + count + "&cursor=" + to);
        }
        if (cursor > 0) {
            w.empty("link", "rel", "previous", "href", csBase() + "shares?" + (filter != null ? "filter=" + CloudStandIn.encode(filter) + "&" : "")
                    + "count=" + count + "&cursor=" + Math.max(0, cursor - count));
        }
        for (Share share : matching.subList(Math.min(cursor, matching.size()), to)) {
            shareXml(w, share, lcid);
        }
        return xml(c, 200, w.close("shares"));
    }

    private Reply members(Call c, Share share) {
        int cursor = Math.max(0, c.intParam("cursor", 0));
        int count = c.intParam("count", 100);
        count = count > 0 ? count : 100;
        int to = Math.min(share.members.size(), cursor + count);
        StandInXml.Writer w = new StandInXml.Writer().open("members", "xmlns", NS);
        for (Map<String, String> member : share.members.subList(Math.min(cursor, share.members.size()), to)) {
            fieldsXml(w, "member", member, MEMBER_FIELDS, null);
        }
        if (to < share.members.size()) {
            w.empty("link", "rel", "next", "href", csBase() + "shares/" + share.uid + "/members?count=" + count + "&cursor=" + to);
        }
        return xml(c, 200, w.close("members"));
    }

    private Reply resources(Call c, Share share) {
        List<Map<String, String>> matching = new ArrayList<Map<String, String>>();
        for (Map<String, String> resource : share.resources) {
            if ((c.param("type") == null || c.param("type").equals(resource.get("type")))
                    && (c.param("subType") == null || c.param("subType").equals(resource.get("subType")))) {
                matching.add(resource);
            }
        }
        int cursor = Math.max(0, c.intParam("cursor", 0));
        int count = c.intParam("count", 100);
        count = count > 0 ? count : 100;
        int to = Math.min(matching.size(), cursor + count);
        String query = (c.param("type") != null ? "type=" + CloudStandIn.encode(c.param("type")) + "&" : "")
                + (c.param("subType") != null ? "subType=" + CloudStandIn.encode(c.param("subType")) + "&" : "") + "count=" + count;
        StandInXml.Writer w = new StandInXml.Writer().open("resources", "xmlns", NS);
        if (to < matching.size()) {
            w.empty("link", "rel", "next", "href", csBase() + "shares/" + share.uid + "/resources?" + query + "&cursor=" + to);
        }
        if (cursor > 0) {
            w.empty("link", "rel", "previous", "href", csBase() + "shares/" + share.uid + "/resources?" + query + "&cursor="
                    + Math.max(0, cursor - count));
        }
        for (Map<String, String> resource : matching.subList(Math.min(cursor, matching.size()), to)) {
            resourceXml(w, "resource", share, resource);
        }
        return xml(c, 200, w.close("resources"));
    }

    /** JSON members: PUT changes the permissions of members by uid, POST adds members. */
    private Reply jsonMembers(Call c, Share share, String lcid, boolean add) {
        if (share == null) {
            return error(c, 404, "3001", "No share");
        }
        if (!share.owner.equals(lcid)) {
            return error(c, 403, "3003", "Only the owner changes members");
        }
        JsonObject body = c.json();
        JsonArray in = body.has("members") && body.get("members").isJsonArray() ? body.getAsJsonArray("members") : new JsonArray();
        JsonArray out = new JsonArray();
        for (JsonElement element : in) {
            if (!element.isJsonObject()) {
                continue;
            }
            Map<String, String> values = new LinkedHashMap<String, String>();
            for (Map.Entry<String, JsonElement> field : element.getAsJsonObject().entrySet()) {
                if (field.getValue().isJsonPrimitive()) {
                    values.put(field.getKey(), field.getValue().getAsString());
                }
            }
            Map<String, String> member = null;
            if (!add) {
                for (Map<String, String> existing : share.members) {
                    if (existing.get("uid").equals(values.get("uid"))) {
                        member = existing;
                    }
                }
                if (member == null) {
                    return error(c, 404, "3005", "No member " + values.get("uid"));
                }
                if (values.get("permissions") != null) {
                    member.put("permissions", values.get("permissions"));
                }
            } else {
                values.remove("uid");
                member = addMember(share, values);
            }
            JsonObject o = new JsonObject();
            for (String field : new String[] {"uid", "firstName", "lastName", "email", "phoneNumber", "permissions"}) {
                if (member.get(field) != null) {
                    o.addProperty(field, member.get(field));
                }
            }
            out.add(o);
        }
        share.touched(System.currentTimeMillis());
        JsonObject reply = new JsonObject();
        reply.add("members", out);
        return Reply.text(200, c.type(JSON_TYPE), reply.toString());
    }

    /** An abuse report (JSON: reason, itemName or itemLink, ...): accepted with 202 when complete. */
    private Reply reportAbuse(Call c) {
        JsonObject report = c.json();
        if (!report.has("reason") || !(report.has("itemName") || report.has("itemLink"))) {
            return error(c, 400, "3009", "A report needs a reason and the item");
        }
        return Reply.empty(202);
    }

    private Reply auth(Call c, int i, String lcid) {
        String sub = c.seg(i + 1);
        if (sub == null && c.is("POST")) {
            Share share = c.param("shareUid") != null ? mShares.get(c.param("shareUid")) : null;
            if (share == null && c.param("inviteKey") != null) {
                for (Share candidate : mShares.values()) {
                    if (candidate.inviteKey.equals(c.param("inviteKey"))) {
                        share = candidate;
                    }
                }
            }
            if (share == null) {
                return error(c, 404, "3001", "No such share");
            }
            String permissions = c.param("inviteKey") != null && permissions(share, lcid) == null ? "viewer" : permissions(share, lcid);
            if (permissions == null) {
                return error(c, 403, "3002", "Not a member of share " + share.uid);
            }
            return shareAuth(c, share, lcid, permissions);
        } else if ("refresh".equals(sub) && c.is("POST")) {
            ShareToken old = mTokens.remove(c.param("shareToken"));
            Share share = old != null ? mShares.get(old.shareUid) : null;
            if (share == null) {
                return error(c, 401, "3006", "Unknown share token");
            }
            return shareAuth(c, share, old.lcid, old.permissions);
        } else if ("multi".equals(sub) && c.is("POST")) {
            JsonArray auths = new JsonArray();
            for (String uid : c.params("shareUid")) {
                Share share = mShares.get(uid);
                String permissions = share != null ? permissions(share, lcid) : null;
                if (permissions != null) {
                    JsonObject auth = new JsonObject();
                    auth.addProperty("shareUid", uid);
                    auth.addProperty("shareToken", shareToken(share, lcid, permissions));
                    auth.addProperty("permissions", permissions);
                    auths.add(auth);
                }
            }
            JsonObject reply = new JsonObject();
            reply.add("shareAuths", auths);
            return Reply.text(200, c.type(JSON_TYPE), reply.toString());
        }
        return null;
    }

    private Reply shareAuth(Call c, Share share, String lcid, String permissions) {
        StandInXml.Writer w = new StandInXml.Writer().open("shareAuth", "xmlns", NS).leaf("shareToken", shareToken(share, lcid, permissions))
                .leaf("shareUid", share.uid).leaf("permissions", permissions).close("shareAuth");
        return xml(c, 200, w);
    }

    /** /cs/user/{u}/shares[/{uid}]: create (POST), rename (PUT), delete (DELETE). */
    private Reply userShares(Call c, int i, String lcid) {
        long now = System.currentTimeMillis();
        if (c.rest(i) == 3 && c.is("POST")) {
            StandInXml.Node body = StandInXml.parse(c.body);
            if (body == null) {
                return error(c, 400, "3007", "No share in the request");
            }
            Share share = new Share("sh" + CloudStandIn.randomHex(8), lcid, now);
            share.visibility = body.text("visibility") != null ? body.text("visibility") : "private";
            share.message = body.text("notificationMessage");
            share.expiresIn = body.text("expiresIn") != null ? Integer.valueOf(body.text("expiresIn")) : null;
            for (StandInXml.Node member : body.all("member")) {
                addMember(share, fields(member, MEMBER_FIELDS));
            }
            for (StandInXml.Node resource : body.all("resource")) {
                addResource(share, resource, now);
            }
            share.name = body.text("name") != null ? body.text("name")
                    : !share.resources.isEmpty() && share.resources.get(0).get("name") != null ? share.resources.get(0).get("name") : "Share";
            mShares.put(share.uid, share);
            StandInXml.Writer w = new StandInXml.Writer();
            shareXml(w, share, lcid);
            return xml(c, 201, w);
        }
        Share share = c.rest(i) == 4 ? mShares.get(c.seg(i + 3)) : null;
        if (share == null) {
            return error(c, 404, "3001", "No share " + c.seg(i + 3));
        }
        if (!share.owner.equals(lcid)) {
            return error(c, 403, "3003", "Only the owner changes share " + share.uid);
        }
        if (c.is("PUT")) {
            StandInXml.Node body = StandInXml.parse(c.body);
            if (body != null && body.text("name") != null) {
                share.name = body.text("name");
            }
            share.touched(now);
            StandInXml.Writer w = new StandInXml.Writer();
            shareXml(w, share, lcid);
            return xml(c, 200, w);
        } else if (c.is("DELETE")) {
            mShares.remove(share.uid);
            if (share.repository != null) {
                mServer.vaultOf().deleteGroupRepository(share.repository);
            }
            return Reply.empty(200);
        }
        return null;
    }

    /** /cs/invite/{key}/share[/members/bind]: the share of an invite key, and joining it. */
    private Reply invite(Call c, int i, String lcid) {
        Share share = null;
        for (Share candidate : mShares.values()) {
            if (candidate.inviteKey.equals(c.seg(i + 1))) {
                share = candidate;
            }
        }
        if (share == null || !"share".equals(c.seg(i + 2))) {
            return error(c, 404, "3008", "No share for invite " + c.seg(i + 1));
        }
        if (c.rest(i) == 5 && "members".equals(c.seg(i + 3)) && "bind".equals(c.seg(i + 4)) && (c.is("PUT") || c.is("GET"))) {
            if (!share.owner.equals(lcid) && memberOf(share, lcid) == null) {
                Map<String, String> values = new LinkedHashMap<String, String>();
                values.put("userUid", lcid);
                User user = mServer.userByLcid(lcid);
                if (user != null && user.email != null) {
                    values.put("email", user.email);
                } else if (user != null) {
                    values.put("phoneNumber", user.phone != null ? user.phone : user.mdn);
                }
                values.put("membershipStatus", "accepted");
                addMember(share, values);
                share.touched(System.currentTimeMillis());
            }
            StandInXml.Writer w = new StandInXml.Writer();
            groupspaceXml(w, share, lcid);
            return xml(c, 200, w);
        } else if (c.rest(i) != 3 || !c.is("GET")) {
            return null;
        }
        StandInXml.Writer w = new StandInXml.Writer();
        shareXml(w, share, lcid);
        return xml(c, 200, w);
    }
}
