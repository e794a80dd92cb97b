/*
 * Exercises the groupspace storage manager of a signed-in SDK against a loopback server whose
 * routes each test sets. listFamily lists one share and checks that its item joins data from three
 * server calls: the share listing, the share auth call and the repository call. The tests then
 * pass that item to the link, add-member, member-list, delete-member and leave calls. Each
 * asynchronous call reports through a callback into an AtomicReference that keeps the first
 * outcome, item or exception. The test waits on it, then checks the result, the requests the
 * server recorded and the share controller's groupspace cache.
 */
package com.minonia.cloudsdk.impl.pdstorage.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;

import com.minonia.cloudsdk.CloudTestSetup;
import com.minonia.cloudsdk.api.EDataClassKey;
import com.minonia.cloudsdk.api.EPDStatus;
import com.minonia.cloudsdk.api.IPage;
import com.minonia.cloudsdk.api.IPaginatedList;
import com.minonia.cloudsdk.api.pdbrowsable.IPDBrowsableManager;
import com.minonia.cloudsdk.api.pdbrowsable.PDBrowsableManagerException;
import com.minonia.cloudsdk.api.pdstorage.PDStorageManagerException;
import com.minonia.cloudsdk.api.pdstorage.StorageProgressInfo;
import com.minonia.cloudsdk.api.pdstorage.media.EPDPermission;
import com.minonia.cloudsdk.api.pdstorage.media.IPDGroupspaceItem;
import com.minonia.cloudsdk.api.pdstorage.media.IPDGroupspaceKey;
import com.minonia.cloudsdk.api.pdstorage.media.IPDGroupspaceStorageManager;
import com.minonia.cloudsdk.api.pdstorage.media.IPDMemberItem;
import com.minonia.cloudsdk.impl.api.CloudSDKShareObjectImpl;
import com.minonia.cloudsdk.impl.pdstorage.cloudshare.CloudShareControllerFactory;
import com.minonia.cloudsdk.impl.pdstorage.cloudshare.ShareTestSetup;
import com.minonia.util.LogImpl;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class PDGroupspaceStorageManagerTest {

    /**
     * Members path of share g1; the add, list and delete calls all go to it, and the list call
     * also goes to it with a cursor query.
     */
    static final String CS = "/cs/shares/g1/members";
    /**
     * A single timestamp is used for every date field of the listed share, so the tests need not
     * care which date field the SDK reads.
     */
    static final String DATE = "2016-05-01T10:00:00Z";

    CloudTestSetup cloud;
    IPDGroupspaceStorageManager groupspaces;

    @Before
    public void setUp() throws Exception {
        cloud = ShareTestSetup.signIn();
        groupspaces = (IPDGroupspaceStorageManager) cloud.sdk.getPDStorageManager(null, EDataClassKey.GROUPSPACE);
    }

    @After
    public void tearDown() throws Exception {
        cloud.close();
    }

    /**
     * Routes a method and path to a 200 answer with the share service's content type, so tests
     * only supply the body.
     */
    void cs(String methodAndPath, String body) {
        cloud.server.route(methodAndPath, 200, ShareTestSetup.CS_TYPE, body);
    }

    /**
     * Builds one member element whose email is derived from the uid; permissions is the server's
     * word, which the SDK maps to an EPDPermission.
     */
    static String member(String uid, String permissions) {
        return "<member><uid>" + uid + "</uid><email>" + uid + "@example.org</email><permissions>" + permissions
                + "</permissions></member>";
    }

    /** Waits up to 20 s (idling the main looper) for a callback's outcome, which may be an exception. */
    static Object outcome(AtomicReference<Object> result) throws Exception {
        // Stops as soon as any outcome is stored; 2000 rounds of 10 ms give the 20 s limit, and
        // null is returned if nothing arrived by then.
        for (int i = 0; i < 2000 && result.get() == null; i++) {
            // Callbacks posted to the main looper only run when the test idles it, so each round
            // delivers pending ones before sleeping.
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        return result.get();
    }

    /**
     * Records the first onEnd item or onError exception; compareAndSet keeps later outcomes from
     * overwriting it, and start and progress are ignored.
     */
    IPDGroupspaceStorageManager.IPDGroupspaceStorageMembersCallback members(final AtomicReference<Object> result) {
        return new IPDGroupspaceStorageManager.IPDGroupspaceStorageMembersCallback() {
            public void onStart(String operationId, IPDGroupspaceKey key) {
            }

            public void onProgress(String operationId, IPDGroupspaceKey key, StorageProgressInfo progressInfo) {
            }

            public void onEnd(String operationId, IPDGroupspaceItem item) {
                result.compareAndSet(null, item);
            }

            public void onError(String operationId, IPDGroupspaceKey key, PDStorageManagerException e) {
                result.compareAndSet(null, e);
            }
        };
    }

    /** Lists the groupspaces: one, "Family" (share g1, repository repo-g1 of user u9), with share token gt1. */
    IPDGroupspaceItem listFamily() throws Exception {
        // The share listing supplies the name Family, owner u9 and repository repo-g1 through its
        // repo resource sample.
        cs("GET /cs/shares", "<shares xmlns=\"" + ShareTestSetup.CS_NS + "\"><totalCount>1</totalCount><share><uid>g1</uid>"
                + "<name>Family</name><owner><uid>u9</uid><firstName>Ann</firstName></owner>"
                + "<resourceSummaryGroup><type>repo</type><count>1</count><sample><uid>r1</uid><resourceId>repo-g1"
                + "</resourceId><lastModifiedDate>" + DATE + "</lastModifiedDate></sample></resourceSummaryGroup>"
                + "<totalMemberCount>2</totalMemberCount><creationDate>" + DATE + "</creationDate><lastModifiedDate>"
                + DATE + "</lastModifiedDate><inboundLastModifiedDate>" + DATE + "</inboundLastModifiedDate></share></shares>");
        // The share auth call supplies the token gt1 for share g1, which the item later exposes
        // and the leave request sends.
        cloud.server.route("POST /cs/auth/multi", 200, "application/vnd.bridato.cloud.share-1.0+json",
                "{\"shareAuths\":[{\"shareUid\":\"g1\",\"shareToken\":\"gt1\",\"permissions\":\"contributor\"}]}");
        // The repository of owner u9 supplies maxSize 5000, which the item reports as getMaxSize.
        cloud.server.route("GET /dv/user/u9/repository/repo-g1", 200, "application/vnd.bridato.dv-1.16+xml",
                "<repository xmlns=\"http://dv.bridato.com/ns/1.0\"><name>repo-g1</name><type>GRP</type>"
                        + "<maxSize>5000</maxSize></repository>");
        final AtomicReference<Object> listed = new AtomicReference<>();
        // A null key lists the top level, with a page size of 20.
        groupspaces.retrieveContentList(null, null, 20, null, new IPDBrowsableManager.IPDBrowsableCallback<IPDGroupspaceKey, IPDGroupspaceItem>() {
            public void onStart(String operationId, IPDGroupspaceKey key) {
            }

            public void onProgress(String operationId, IPDGroupspaceKey key, int total, int pages, IPage page) {
            }

            public void onProgressItem(String operationId, IPDGroupspaceItem item, int index, EPDStatus status) {
            }

            public void onEnd(String operationId, IPDGroupspaceKey key, IPaginatedList list) {
                // A null list is recorded as a string so that the wait still ends and the cast
                // below fails the test.
                listed.compareAndSet(null, list == null ? "no list" : list);
            }

            public void onError(String operationId, IPDGroupspaceKey key, PDBrowsableManagerException e) {
                listed.compareAndSet(null, e);
            }
        });
        IPaginatedList list = (IPaginatedList) CloudTestSetup.await(listed);
        IPDGroupspaceItem family = (IPDGroupspaceItem) ((List<?>) list.getCurrentPage().getItems().iterator()).get(0);
        // These four checks prove the item merges the three answers: the name from the listing,
        // the token from auth, and the repository id and size from the repository call.
        assertEquals("Family", family.getName());
        assertEquals("gt1", family.getShareToken());
        assertEquals("repo-g1", family.getKey().getRepositoryId());
        assertEquals(5000, family.getMaxSize());
        return family;
    }

    /**
     * Reads the groupspace cache through a fresh share controller; the tests use only its row
     * count.
     */
    Cursor cache() {
        return CloudShareControllerFactory.newController(RuntimeEnvironment.getApplication(), new LogImpl(),
                CloudSDKShareObjectImpl.getInstance()).getCache(null, "groupspace", null);
    }

    @Test
    public void groupspacesAreListedWithTheirTokensLinkedAndTheirMembersAddedListedAndRemoved() throws Exception {
        IPDGroupspaceItem family = listFamily();
        // Listing alone fills the cache with the one listed groupspace.
        try (Cursor cache = cache()) {
            assertEquals(1, cache.getCount());
        }

        // Linking with invite key key7 binds the user as a member through this PUT, and the item
        // is built from the answer's name attribute.
        cloud.server.route("PUT /cs/invite/key7/share/members/bind", 200, ShareTestSetup.CS_TYPE,
                "<groupsapce uid=\"g2\" name=\"Club\" totalMemberCount=\"3\" totalResourceCount=\"4\"><owner><uid>u8</uid></owner></groupsapce>");
        AtomicReference<Object> linked = new AtomicReference<>();
        groupspaces.link("key7", new IPDGroupspaceStorageManager.IPDGroupspaceStorageCallback() {
            public void onStart(String operationId, IPDGroupspaceKey key) {
            }

            public void onProgress(String operationId, IPDGroupspaceKey key, StorageProgressInfo progressInfo) {
            }

            public void onEnd(String operationId, IPDGroupspaceItem item) {
                linked.compareAndSet(null, item);
            }

            public void onError(String operationId, IPDGroupspaceKey key, PDStorageManagerException e) {
                linked.compareAndSet(null, e);
            }
        });
        assertEquals("Club", ((IPDGroupspaceItem) CloudTestSetup.await(linked)).getName());

        // An empty 200 answer is enough for adding members; the test only waits for the call to
        // report.
        cs("POST " + CS, "");
        // Bob is added with READWRITE permission and a welcome message.
        IPDMemberItem bob = groupspaces.createMemberItem("Bob", "Lee", "bob@example.org", null, EPDPermission.READWRITE);
        AtomicReference<Object> added = new AtomicReference<>();
        groupspaces.addMembers(family, Collections.singletonList(bob), "Welcome", members(added));
        CloudTestSetup.await(added);

        // The first page holds m1 and a next link carrying cursor c2; the second page has no link,
        // so the SDK must follow the link once to get both members.
        cs("GET " + CS, "<members xmlns=\"" + ShareTestSetup.CS_NS + "\">" + member("m1", "contributor")
                + "<link rel=\"next\" href=\"" + cloud.server.url(CS + "?cursor=c2") + "\"/></members>");
        cs("GET " + CS + "?cursor=c2", "<members xmlns=\"" + ShareTestSetup.CS_NS + "\">" + member("m2", "viewer")
                + "</members>");
        AtomicReference<Object> retrieved = new AtomicReference<>();
        groupspaces.retrieveMemberList(family, members(retrieved));
        List<IPDMemberItem> all = ((IPDGroupspaceItem) CloudTestSetup.await(retrieved)).getMemberList();
        assertEquals(2, all.size());
        // contributor maps to READWRITE and viewer to READONLY, in page order.
        assertEquals(EPDPermission.READWRITE, all.get(0).getPermission());
        assertEquals(EPDPermission.READONLY, all.get(1).getPermission());

        cs("DELETE " + CS, "");
        AtomicReference<Object> removed = new AtomicReference<>();
        // Only m1, the first member, is removed.
        groupspaces.deleteMembers(family, all.subList(0, 1), members(removed));
        CloudTestSetup.await(removed);
        // The member to delete travels as a memberUid query parameter on the members path.
        assertTrue(cloud.server.requests.contains("DELETE " + CS + "?memberUid=m1"));
    }

    @Test
    public void aMemberLeavesAGroupspaceWithItsShareTokenAndItLeavesTheCacheAndAFailedMemberListIsReported() throws Exception {
        IPDGroupspaceItem family = listFamily();
        cs("PUT /cs/shares/g1/leave", "<groupsapce uid=\"g1\"/>");
        AtomicReference<Object> left = new AtomicReference<>();
        // Expunging a groupspace key makes the user leave the share rather than delete it.
        groupspaces.expunge(family.getKey(), members(left));
        CloudTestSetup.await(left);
        // The leave request is the last one sent.
        assertEquals("PUT /cs/shares/g1/leave", cloud.server.requests.get(cloud.server.requests.size() - 1));
        // The leave request authorises with the share's own token gt1 from the auth call.
        assertEquals("NWB token=\"gt1\" authVersion=\"1.0\"", cloud.server.headers.getFirst("Authorization"));
        // Leaving removes the groupspace's row from the cache.
        try (Cursor cache = cache()) {
            assertEquals(0, cache.getCount());
        }

        // A 500 on the members path makes the member list fail.
        cloud.server.route("GET " + CS, 500, ShareTestSetup.CS_TYPE, "");
        AtomicReference<Object> retrieved = new AtomicReference<>();
        groupspaces.retrieveMemberList(family, members(retrieved));
        // outcome returns whatever was stored, so an expected exception can be checked with
        // instanceof.
        assertTrue(outcome(retrieved) instanceof PDStorageManagerException);
    }
}
