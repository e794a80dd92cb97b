/*
 * Exercises the share controller against a loopback server signed in through ShareTestSetup. Each
 * test routes canned share-service replies and drives the controller, either directly through get
 * and getCache or through ShareRequest. It then checks the cached rows, the requests and bodies
 * the server recorded, and the outcomes the handler collected. Share requests run synchronously on
 * the test thread, so the handler sees each result in call order and outcomes can be compared as
 * one ordered list. A new signed-in setup is built before each test and closed after it.
 */
package com.minonia.cloudsdk.impl.pdstorage.cloudshare;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;

import com.bridato.lcc.cs.model.Member;
import com.minonia.cloudsdk.CloudTestSetup;
import com.minonia.cloudsdk.api.CloudSDKException;
import com.minonia.cloudsdk.api.pdstorage.PDStorageManagerException;
import com.minonia.cloudsdk.impl.api.CloudSDKShareObjectImpl;
import com.minonia.cloudsdk.impl.pdstorage.cloudshare.api.ShareDefinitionParameters;
import com.minonia.cloudsdk.impl.pdstorage.cloudshare.containers.ShareDescriptionItem;
import com.minonia.cloudsdk.utils.DescriptionItem;
import com.minonia.util.LogImpl;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CloudShareControllerTest {

    /**
     * Content type given to every routed share reply; NS is placed on the root element of those
     * replies.
     */
    static final String TYPE = "application/vnd.bridato.cloud.share-1.0+xml";
    static final String NS = "http://cloud.share.bridato.com/ns/1.0";

    CloudTestSetup setup;
    CloudShareController controller;
    /**
     * Filled by the handler in completion order: the request type for each success and the
     * exception itself for each failure, so one list records both kinds of outcome and can be
     * compared with equals.
     */
    final List<Object> outcomes = new ArrayList<>();

    final ShareResultHandler handler = new ShareResultHandler() {
        public void onSuccess(ShareRequestResult result) {
            outcomes.add(result.getRequestType());
        }

        public void onFail(PDStorageManagerException exception) {
            outcomes.add(exception);
        }

        // Left empty: outcomes records only completions.
        public void onPreExecute() {
        }
    };

    @Before
    public void setUp() throws Exception {
        // A fresh signed-in setup per test gives each test its own routes and recorded requests.
        setup = ShareTestSetup.signIn();
        controller = CloudShareControllerFactory.newController(RuntimeEnvironment.getApplication(), new LogImpl(),
                CloudSDKShareObjectImpl.getInstance());
    }

    @After
    public void tearDown() throws Exception {
        // Runs even when a test fails, so the setup opened in setUp is always closed.
        setup.close();
    }

    /**
     * Builds one share element without a namespace, using the same fixed date for every date
     * field. Callers either wrap it in a shares element or cut its first seven characters, the
     * bare "<share>" tag, to put a namespaced tag in its place.
     */
    static String share(String uid, String name) {
        String date = "2016-05-01T10:00:00Z";
        return "<share><uid>" + uid + "</uid><name>" + name + "</name>"
                + "<sharer><uid>u9</uid><firstName>Ann</firstName><email>ann@example.org</email></sharer>"
                + "<member><uid>m1</uid><email>bob@example.org</email></member>"
                + "<resourceSummaryGroup><type>file</type><subType>image</subType><count>1</count>"
                + "<sample><uid>r1</uid><name>a.jpg</name><contentToken>ct1</contentToken><lastModifiedDate>" + date
                + "</lastModifiedDate></sample></resourceSummaryGroup>"
                + "<totalMemberCount>1</totalMemberCount><totalResourceCount>1</totalResourceCount>"
                + "<visibility>private</visibility><creationDate>" + date + "</creationDate><lastModifiedDate>" + date
                + "</lastModifiedDate><inboundLastModifiedDate>" + date + "</inboundLastModifiedDate></share>";
    }

    /**
     * Runs a share request synchronously: doInBackground performs the call, then onPostExecute
     * hands the result to handler, which appends to outcomes before run returns. The result is
     * also returned so a test can inspect it directly.
     */
    ShareRequestResult run(ShareRequestParams params) {
        ShareRequest request = new ShareRequest(controller, handler);
        ShareRequestResult result = request.doInBackground(params);
        request.onPostExecute(result);
        return result;
    }

    @Test
    public void sharesAreListedIntoTheCacheCreatedDeletedLeftAndTheirMembersChanged() throws Exception {
        // The listing reply holds a single share, s1, with a total of one.
        setup.server.route("GET /cs/shares", 200, TYPE, "<shares xmlns=\"" + NS + "\"><totalCount>1</totalCount>"
                + share("s1", "Trip") + "</shares>");
        ShareDefinitionParameters parameters = new ShareDefinitionParameters();
        parameters.setFilter(ShareDefinitionParameters.IN_BOUND_DIRECTION);
        parameters.setSince(new Date(0));
        parameters.setUntil(new Date());
        parameters.setCount(20);
        // With a window from the epoch to now and 20 per page, the one listed share must come back
        // from get and also appear as one cache row.
        parameters.setLoadingType(ShareDefinitionParameters.LoadingType.MARK_ALL_DIRTY);
        List<ShareDescriptionItem> shares = controller.get(parameters);
        assertEquals(1, shares.size());
        assertEquals("Trip", shares.get(0).getName());
        try (Cursor cache = controller.getCache(parameters)) {
            assertEquals(1, cache.getCount());
        }

        // substring(7) drops the bare "<share>" tag so the root carries the namespace. The route
        // prefix also matches the full creation path checked further down, which ends with the
        // user id and /shares.
        setup.server.route("POST /cs/user/", 201, TYPE, "<share xmlns=\"" + NS + "\">" + share("s2", "New").substring(7));
        Member bob = new Member();
        bob.setEmail("bob@example.org");
        DescriptionItem photo = new DescriptionItem();
        photo.setFileName("a.jpg");
        photo.setUri("repo:/a.jpg");
        // The body check below expects the photo's uri as a location, the member's email, and the
        // name given here as the notification message.
        run(ShareRequestParams.getCreateShareParams("Look", Collections.<Object>singletonList(bob),
                Collections.singletonList(photo)));
        setup.server.route("POST /cs/shares/s2/members", 200, TYPE, "");
        run(ShareRequestParams.getAddMembersShareParams("s2", Collections.<Object>singletonList(bob)));
        setup.server.route("DELETE /cs/shares/s2/members", 200, TYPE, "");
        // Members are removed by uid, and each uid is expected as a memberUid query parameter.
        run(ShareRequestParams.getRemoveMembersShareParams("s2", new String[]{"m1"}));
        setup.server.route("DELETE /cs/user/", 200, TYPE, "");
        run(ShareRequestParams.getDeleteShareParams("s2"));
        // Leaving first obtains a share token: the auth reply gives st1, and the leave request
        // must carry it in the Authorization header.
        setup.server.route("POST /cs/auth", 200, TYPE, "<shareAuth xmlns=\"" + NS
                + "\"><shareUid>s1</shareUid><shareToken>st1</shareToken></shareAuth>");
        setup.server.route("PUT /cs/shares/s1/leave", 200, TYPE, "");
        run(ShareRequestParams.getLeaveShareParams("s1"));
        assertEquals("NWB token=\"st1\" authVersion=\"1.0\"", setup.server.headers.getFirst("Authorization"));

        // All five requests succeeded, so outcomes holds only their request types, in call order.
        assertEquals(Arrays.<Object>asList(ShareRequestParams.RequestType.CREATE_SHARE, ShareRequestParams.RequestType.ADD_MEMBERS,
                ShareRequestParams.RequestType.REMOVE_MEMBERS, ShareRequestParams.RequestType.DELETE_SHARE,
                ShareRequestParams.RequestType.LEAVE_SHARE), outcomes);
        // Finds the creation body by its full request line, which ends with the signed-in user's
        // id and /shares.
        String created = setup.server.requestBodies.get(setup.server.requests.indexOf("POST /cs/user/" + CloudTestSetup.LCID + "/shares"));
        assertTrue(created, created.contains("<location>repo:/a.jpg</location>") && created.contains("<email>bob@example.org</email>")
                && created.contains("<notificationMessage>Look</notificationMessage>"));
        assertTrue(setup.server.requests.contains("DELETE /cs/shares/s2/members?memberUid=m1"));
        // The only cached share, s1, has been left, so the cache for the same parameters is now
        // expected to hold no rows.
        try (Cursor cache = controller.getCache(parameters)) {
            assertEquals(0, cache.getCount());
        }
    }

    /** A partly cached page fetches only the missing shares and keeps the cached ones. */
    @Test
    public void reloadingTheRestOfAPartlyCachedPageKeepsTheCachedShares() throws Exception {
        // The first load takes two shares out of a total of two, with a page size of 2.
        setup.server.route("GET /cs/shares", 200, TYPE, "<shares xmlns=\"" + NS + "\"><totalCount>2</totalCount>"
                + share("s1", "Trip") + share("s2", "Party") + "</shares>");
        ShareDefinitionParameters parameters = new ShareDefinitionParameters();
        parameters.setFilter(ShareDefinitionParameters.IN_BOUND_DIRECTION);
        parameters.setSince(new Date(0));
        parameters.setUntil(new Date());
        parameters.setCount(2);
        parameters.setLoadingType(ShareDefinitionParameters.LoadingType.MARK_ALL_DIRTY);
        assertEquals(2, controller.get(parameters).size());

        // This reply reports a total of three but carries only s3. With the page size raised to 20
        // and RELOAD_CURRENT_PAGE_IF_REQUIRED, the cache must end with three rows: s1, s2 and s3.
        setup.server.route("GET /cs/shares", 200, TYPE, "<shares xmlns=\"" + NS + "\"><totalCount>3</totalCount>"
                + share("s3", "Hike") + "</shares>");
        parameters.setCount(20);
        parameters.setLoadingType(ShareDefinitionParameters.LoadingType.RELOAD_CURRENT_PAGE_IF_REQUIRED);
        controller.get(parameters);
        try (Cursor cache = controller.getCache(parameters)) {
            assertEquals(3, cache.getCount());
        }
    }

    @Test
    public void aRefusedShareTokenIsRenewedOnceAPublicShareNeedsItsPublicLinkAndARefusalIsReported() throws Exception {
        // Collects the Authorization header of each leave request. The handler refuses the first
        // request with 401 and accepts later ones, so exactly one retry is expected.
        final List<String> tokens = new ArrayList<>();
        setup.server.server.createContext("/cs/shares/s1/leave", exchange -> {
            // The server handles exchanges on its own threads, so appending to the shared list is
            // synchronized.
            synchronized (tokens) {
                tokens.add(exchange.getRequestHeaders().getFirst("Authorization"));
            }
            // -1 as the response length means the reply has no body.
            exchange.sendResponseHeaders(tokens.size() == 1 ? 401 : 200, -1);
            exchange.close();
        });
        // The first auth reply gives st1 and the refresh gives st2; the refresh request's body
        // must carry the refused token st1.
        setup.server.route("POST /cs/auth", 200, TYPE, "<shareAuth xmlns=\"" + NS + "\"><shareToken>st1</shareToken></shareAuth>");
        setup.server.route("POST /cs/auth/refresh", 200, TYPE, "<shareAuth xmlns=\"" + NS + "\"><shareToken>st2</shareToken></shareAuth>");
        run(ShareRequestParams.getLeaveShareParams("s1"));
        assertEquals(Arrays.asList("NWB token=\"st1\" authVersion=\"1.0\"", "NWB token=\"st2\" authVersion=\"1.0\""), tokens);
        assertEquals("shareToken=st1", setup.server.requestBodies.get(setup.server.requests.indexOf("POST /cs/auth/refresh")));

        DescriptionItem photo = new DescriptionItem();
        photo.setFileName("a.jpg");
        setup.server.route("POST /cs/user/", 201, TYPE, "<share xmlns=\"" + NS + "\"><uid>p1</uid><link rel=\"public\" href=\"https://s/p1\"/>"
                + "<creationDate>2016-05-01T10:00:00Z</creationDate></share>");
        // The created public share exposes the href of the reply's public link as its first link.
        ShareRequestResult published = run(ShareRequestParams.getCreatePublicShareParams(Collections.singletonList(photo)));
        assertEquals("https://s/p1", published.mShareDescriptionItem.getLinks().get(0).getHref());
        // This reply has no public link, and the create is expected to fail with ERR_IO as the
        // third outcome.
        setup.server.route("POST /cs/user/", 201, TYPE, "<share xmlns=\"" + NS + "\"><uid>p2</uid></share>");
        run(ShareRequestParams.getCreatePublicShareParams(Collections.singletonList(photo)));

        // A 404 carrying an error document must reach onFail as a PDStorageManagerException, the
        // fourth outcome.
        setup.server.route("DELETE /cs/user/", 404, TYPE, "<errors xmlns=\"" + NS + "\"><error><code>7</code><message>no share"
                + "</message></error></errors>");
        run(ShareRequestParams.getDeleteShareParams("s9"));
        // This test makes four runs: the leave, two public creations and the delete.
        assertEquals(4, outcomes.size());
        assertEquals(Arrays.<Object>asList(ShareRequestParams.RequestType.LEAVE_SHARE, ShareRequestParams.RequestType.CREATE_PUBLIC_SHARE),
                outcomes.subList(0, 2));
        assertEquals(CloudSDKException.ErrorCode.ERR_IO, ((PDStorageManagerException) outcomes.get(2)).getCode());
        assertTrue(outcomes.get(3) instanceof PDStorageManagerException);
    }
}
