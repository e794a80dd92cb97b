/*
 * Tests the folder storage manager against a loopback store setup: paged listing, a retry after a
 * refused token, create, delete and copy, all on the user's DV repository paths. Each call reports
 * asynchronously to a callback that keeps its first outcome in an AtomicReference.
 * StoreTestSetup.await waits for that outcome before the items, recorded requests and bodies are
 * checked.
 */
package com.minonia.cloudsdk.impl.pdstorage.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.minonia.cloudsdk.api.EDataClassKey;
import com.minonia.cloudsdk.api.EPDStatus;
import com.minonia.cloudsdk.api.IPDItem;
import com.minonia.cloudsdk.api.IPDPaginatedListCallback;
import com.minonia.cloudsdk.api.IPage;
import com.minonia.cloudsdk.api.IPaginatedList;
import com.minonia.cloudsdk.api.pdbrowsable.PDBrowsableManagerException;
import com.minonia.cloudsdk.api.pdstorage.PDStorageManagerException;
import com.minonia.cloudsdk.api.pdstorage.media.IPDFolderItem;
import com.minonia.cloudsdk.api.pdstorage.media.IPDFolderKey;
import com.minonia.cloudsdk.api.pdstorage.media.IPDFolderStorageManager;
import com.minonia.cloudsdk.api.pdstorage.media.IPDMediaItem;
import com.minonia.cloudsdk.api.pdstorage.media.IPDMediaKey;
import com.minonia.cloudsdk.impl.pdstorage.StoreTestSetup;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class PDFolderStorageManagerTest {

    StoreTestSetup store;
    IPDFolderStorageManager folders;

    @Before
    public void setUp() throws Exception {
        store = new StoreTestSetup();
        folders = store.manager(EDataClassKey.FOLDER);
    }

    @After
    public void tearDown() throws Exception {
        store.close();
    }

    /** A folder is listed a page at a time: its files and subfolders, the total and the next page. */
    @Test
    public void listFolderByPages() throws Exception {
        // The folder route is given without a query, so paging parameters appear only in the
        // recorded request lines.
        String base = "GET /dv/user/" + store.user + "/repository/" + store.repository() + "/folder";
        // The reply reports three items in total but holds two: a file, and a subfolder with its
        // own total of 4. With a page size of 2, that gives two pages.
        store.route(base, 200, "<folder totalCount=\"3\"" + StoreTestSetup.NS + "><name>Photos</name><parentPath>/</parentPath>"
                + "<file><name>a.jpg</name><parentPath>/Photos</parentPath><size>5</size><contentToken>ct-a</contentToken>"
                + "<link rel=\"content\">" + store.cloud.server.url("/dv/content/a") + "</link></file>"
                + "<folder totalCount=\"4\"><name>Trip</name><parentPath>/Photos</parentPath></folder></folder>");
        // as the app does, the next page is asked for while the first one is delivered
        final AtomicReference<Object> next = new AtomicReference<>();
        // Receives the second page, which is requested from inside onEnd, and keeps only its first
        // outcome.
        final IPDPaginatedListCallback nextCallback = new IPDPaginatedListCallback() {
            public void onProgress(int total, int pages, IPage page) {
            }

            public void onProgressItem(IPDItem item, int index, EPDStatus status) {
            }

            public void onSuccess(IPaginatedList paginatedList) {
                next.compareAndSet(null, paginatedList);
            }

            public void onError(PDBrowsableManagerException e) {
                next.compareAndSet(null, e);
            }
        };
        final AtomicReference<Object> result = new AtomicReference<>();
        // Lists /Photos sorted by name+asc, two per page.
        folders.retrieveContentList(new PDFolderKey("/Photos", "/Photos"), "name+asc", 2, null,
                new StoreTestSetup.BrowseCallback<IPDFolderKey, IPDFolderItem>(result) {
                    public void onEnd(String operationId, IPDFolderKey key, IPaginatedList list) {
                        // super.onEnd stores the first page before the next page is requested, so
                        // await(result) can return while the second request is still running.
                        super.onEnd(operationId, key, list);
                        list.nextPage(nextCallback);
                    }
                });
        IPaginatedList list = StoreTestSetup.await(result);

        assertEquals(3, list.getTotalNumberOfItems());
        assertEquals(2, list.getNumberOfPages());
        List<IPDItem> items = StoreTestSetup.items(list);
        assertEquals("/Photos/a.jpg", ((PDFileItem) items.get(0)).getId());
        // A subfolder's key path is its parentPath plus its name, with a trailing slash.
        assertEquals("/Photos/Trip/", ((PDFolderItem) items.get(1)).getKey().getPath());
        assertEquals(4, ((PDFolderItem) items.get(1)).getTotalCount());

        // The next page has index 2, and its request, the last one recorded, must end with
        // start=2&count=2.
        assertEquals(2, ((IPaginatedList) StoreTestSetup.await(next)).getCurrentPage().getIndex());
        assertTrue(store.requests().toString(), store.requests().get(store.requests().size() - 1).endsWith("start=2&count=2"));
    }

    /** A listing refused for an expired token is asked again with a renewed token. */
    @Test
    public void listingRetriedWithRenewedToken() throws Exception {
        final List<String> tokens = new ArrayList<>();
        // Replaces the folder route with a handler that refuses the first request with 401 and
        // then answers with an empty folder.
        store.cloud.server.server.createContext("/dv/user/" + store.user + "/repository/" + store.repository() + "/folder", exchange -> {
            synchronized (tokens) {
                tokens.add(exchange.getRequestHeaders().getFirst("Authorization"));
            }
            boolean first = tokens.size() == 1;
            byte[] reply = (first ? "" : "<folder totalCount=\"0\"" + StoreTestSetup.NS + "><name>Photos</name></folder>").getBytes("UTF-8");
            exchange.getResponseHeaders().set("Content-Type", StoreTestSetup.DV);
            // -1 gives the 401 no body; the empty reply array is still written before the exchange
            // is closed.
            exchange.sendResponseHeaders(first ? 401 : 200, first ? -1 : reply.length);
            exchange.getResponseBody().write(reply);
            exchange.close();
        });
        // The renewed session returns token-2, which the retried listing must carry.
        store.cloud.server.route("POST /latp/oauth2/sessions", 200, "application/json", "{\"access_token\":\"token-2\",\"lcid\":\""
                + store.user + "\",\"refresh_token\":\"r2\",\"expires_in\":3600}");
        AtomicReference<Object> result = new AtomicReference<>();
        folders.retrieveContentList(new PDFolderKey("/Photos", "/Photos"), null, 10, null, store.browse(result));
        assertEquals(0, ((IPaginatedList) StoreTestSetup.await(result)).getTotalNumberOfItems());
        // There must be exactly two listing requests: the refused one with token-1 and the retry
        // with token-2.
        assertEquals(Arrays.asList("NWB token=\"token-1\" authVersion=\"1.0\"", "NWB token=\"token-2\" authVersion=\"1.0\""), tokens);
    }

    /** A created folder gives its path. */
    @Test
    public void createdFolderGivesItsPath() throws Exception {
        store.route("POST /dv/user/" + store.user + "/repository/" + store.repository() + "/folder", 201,
                "<folder" + StoreTestSetup.NS + "><name>Trip</name><parentPath>/Photos</parentPath></folder>");
        AtomicReference<Object> result = new AtomicReference<>();
        // The created item's path joins the reply's parentPath and name.
        folders.create(folders.createItem("/Photos/Trip"), new PDFolderKey("/Photos", "/Photos"), store.storage(result));

        assertEquals("/Photos/Trip", ((PDFolderItem) StoreTestSetup.await(result)).getPath());
    }

    /** A folder is created under its parent: the request names both, the answer gives the new key. */
    @Test
    public void createFolder() throws Exception {
        store.route("POST /dv/user/" + store.user + "/repository/" + store.repository() + "/folder", 201,
                "<folder" + StoreTestSetup.NS + "><name>Trip</name><parentPath>/Photos</parentPath></folder>");
        AtomicReference<Object> result = new AtomicReference<>();
        // The request body must name both the new folder and its parent, and the new key's path
        // comes from the reply.
        folders.create(folders.createItem("/Photos/Trip"), new PDFolderKey("/Photos", "/Photos"), store.storage(result));
        PDFolderItem created = StoreTestSetup.await(result);

        assertEquals("/Photos/Trip", created.getKey().getPath());
        String body = store.body("POST /dv/user/" + store.user + "/repository/" + store.repository() + "/folder");
        assertTrue(body, body.contains("<name>Trip</name>") && body.contains("<parentPath>/Photos</parentPath>"));
    }

    /** A folder is deleted by its path, without purge; a refusal reaches the callback as an error. */
    @Test
    public void deleteFolder() throws Exception {
        String delete = "DELETE /dv/user/" + store.user + "/repository/" + store.repository() + "/folder";
        // The general delete route answers 200, while the route with ?path=%2FGone answers 404, so
        // only the second delete fails.
        store.route(delete, 200, "");
        store.route(delete + "?path=%2FGone", 404, "");
        AtomicReference<Object> result = new AtomicReference<>();
        folders.expunge(new PDFolderKey("/Photos/Trip", "/Photos/Trip"), store.storage(result));
        StoreTestSetup.await(result);
        // The path is URL-encoded and purge=false is appended.
        assertTrue(store.requests().contains(delete + "?path=%2FPhotos%2FTrip&purge=false"));

        result.set(null);
        folders.expunge(new PDFolderKey("/Gone", "/Gone"), store.storage(result));
        try {
            StoreTestSetup.await(result);
            throw new AssertionError("deleted");
        } catch (PDStorageManagerException expected) {
            // The refusal's HTTP status is kept on the exception.
            assertEquals(404, expected.getHttpCode());
        }
    }

    /** Files are copied into a folder in one request naming each source as repository:path. */
    @Test
    public void copyFilesIntoFolder() throws Exception {
        store.route("POST /dv/user/" + store.user + "/repository/" + store.repository() + "/operations/copy", 200,
                "<folder" + StoreTestSetup.NS + "><name>Dest</name><parentPath>/</parentPath></folder>");
        // Cast to the implementation to reach createFileKeys, createFolderKey and copy.
        PDFolderStorageManager manager = (PDFolderStorageManager) folders;
        // Builds one key per path in the test repository, and each key is sent as repository:path.
        List<IPDMediaKey> sources = manager.createFileKeys(new PDRepositoryKey(store.repository()),
                Arrays.asList("/a.jpg", "/b.jpg"));
        AtomicReference<Object> result = new AtomicReference<>();
        // createFolderKey gets "1" and the destination path, and only the path appears in the
        // body.
        manager.copy(manager.createFolderKey("1", "/Dest"), sources, store.<IPDFolderKey, IPDMediaItem<IPDFolderKey>>storage(result));
        StoreTestSetup.await(result);

        // The form body names the destination once and repeats source for each file, all
        // URL-encoded: %2F stands for / and %3A for :.
        assertEquals("destination=%2FDest&source=Default%3A%2Fa.jpg&source=Default%3A%2Fb.jpg",
                store.body("POST /dv/user/" + store.user + "/repository/" + store.repository() + "/operations/copy"));
    }
}
