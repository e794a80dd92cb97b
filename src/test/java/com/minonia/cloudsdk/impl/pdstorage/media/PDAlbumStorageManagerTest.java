/*
 * Tests the album storage manager against a loopback store setup, where albums are playlists under
 * the user's dvext path. Each test routes replies, then calls the manager with a callback that
 * keeps the first item or error in an AtomicReference. StoreTestSetup.await waits on that
 * reference before the recorded requests and bodies are checked. Adding to or removing from an
 * album first reads the album's list and then posts the album's whole resulting content.
 */
package com.minonia.cloudsdk.impl.pdstorage.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.minonia.cloudsdk.api.EDataClassKey;
import com.minonia.cloudsdk.api.IPDItem;
import com.minonia.cloudsdk.api.IPDKey;
import com.minonia.cloudsdk.api.IPaginatedList;
import com.minonia.cloudsdk.api.pdstorage.PDStorageManagerException;
import com.minonia.cloudsdk.api.pdstorage.StorageProgressInfo;
import com.minonia.cloudsdk.api.pdstorage.media.IPDAlbumStorageManager;
import com.minonia.cloudsdk.impl.pdstorage.StoreTestSetup;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class PDAlbumStorageManagerTest {

    /**
     * Content type of every routed playlist reply. NS is an attribute string, leading space
     * included, that is spliced into root tags.
     */
    static final String PLAYLIST_TYPE = "application/vnd.bridato.dv-1.10+xml";
    static final String NS = " xmlns=\"http://playlist.dv.bridato.com/ns/1.0\"";

    StoreTestSetup store;
    IPDAlbumStorageManager albums;
    String playlists;

    @Before
    public void setUp() throws Exception {
        store = new StoreTestSetup();
        albums = store.manager(EDataClassKey.ALBUM);
        // The signed-in user's playlist path, the prefix of every route in these tests.
        playlists = "/dvext/user/" + store.user + "/playlist";
    }

    @After
    public void tearDown() throws Exception {
        store.close();
    }

    /** An album is created empty, a photo is added to what it holds, and the album is deleted. */
    @Test
    public void createFillAndDeleteAlbum() throws Exception {
        // The create reply wraps one definition in a list; the created album's key id must be that
        // definition's uid, p1.
        store.cloud.server.route("POST " + playlists, 201, PLAYLIST_TYPE, "<playlistDefinitions" + NS + " totalCount=\"1\">"
                + "<playlistDefinition><uid>p1</uid><name>Summer</name><type>image-video</type></playlistDefinition>"
                + "</playlistDefinitions>");
        AtomicReference<Object> result = new AtomicReference<>();
        // The posted definition must carry the name given here followed by the image-video type.
        albums.create(albums.createItem("Summer"), null, store.storage(result));
        PDAlbumItem album = StoreTestSetup.await(result);
        assertEquals("p1", album.getKey().getId());
        String create = store.body("POST " + playlists);
        assertTrue(create, create.contains("<name>Summer</name><type>image-video</type></playlistDefinition>"));

        // Adding reads the current list first. The reply holds a.jpg at the root and b.jpg under
        // /Photos, and the posted content must list both before the new c.jpg, each as a Default:
        // repository path.
        store.cloud.server.route("GET " + playlists + "/p1/list", 200, PLAYLIST_TYPE, "<playlist" + NS + " totalCount=\"2\">"
                + "<playlistElement><filename>a.jpg</filename><repositoryPath>Default:/a.jpg</repositoryPath></playlistElement>"
                + "<playlistElement><filename>b.jpg</filename><repositoryPath>Default:/Photos/b.jpg</repositoryPath></playlistElement>"
                + "</playlist>");
        store.cloud.server.route("POST " + playlists + "/p1", 200, PLAYLIST_TYPE, "");
        // added only sets the reference while it is null, so the reference is cleared before it is
        // reused.
        result.set(null);
        albums.add(new PDFileKey("/Photos/c.jpg", "/Photos/c.jpg"), album.getKey(), added(result));
        StoreTestSetup.await(result);
        String add = store.body("POST " + playlists + "/p1");
        assertTrue(add, add.contains("<repositoryPath>Default:/a.jpg</repositoryPath>"
                + "<repositoryPath>Default:/Photos/b.jpg</repositoryPath><repositoryPath>Default:/Photos/c.jpg</repositoryPath>"));

        store.cloud.server.route("DELETE " + playlists + "/p1", 200, PLAYLIST_TYPE, "");
        result.set(null);
        // Deleting must send a DELETE to the album's own path.
        albums.expunge(album.getKey(), store.storage(result));
        StoreTestSetup.await(result);
        assertTrue(store.requests().contains("DELETE " + playlists + "/p1"));
    }

    /** Removing a photo of two posts the album's whole new content: the photo it keeps. */
    @Test
    public void removeSendsThePhotosKept() throws Exception {
        // The album holds a.jpg and b.jpg. Removing a.jpg must post a definition whose only
        // repository path, right after the type element, is b.jpg.
        store.cloud.server.route("GET " + playlists + "/p1/list", 200, PLAYLIST_TYPE, "<playlist" + NS + " totalCount=\"2\">"
                + "<playlistElement><filename>a.jpg</filename><repositoryPath>Default:/a.jpg</repositoryPath></playlistElement>"
                + "<playlistElement><filename>b.jpg</filename><repositoryPath>Default:/b.jpg</repositoryPath></playlistElement>"
                + "</playlist>");
        store.cloud.server.route("POST " + playlists + "/p1", 200, PLAYLIST_TYPE, "");
        AtomicReference<Object> result = new AtomicReference<>();
        albums.remove(new PDFileKey("/a.jpg", "/a.jpg"), new PDAlbumKey("p1", "Summer"), added(result));
        StoreTestSetup.await(result);
        String body = store.body("POST " + playlists + "/p1");
        assertTrue(body, body.contains("</type><repositoryPath>Default:/b.jpg</repositoryPath></playlistDefinition>"));
    }

    /** The albums are listed a page at a time, with the gallery type. */
    @Test
    public void listAlbums() throws Exception {
        // The reply gives two albums out of a total of three. With a page size of 2, three items
        // make two pages (3/2 rounded up).
        store.cloud.server.route("GET " + playlists, 200, PLAYLIST_TYPE, "<playlistDefinitions" + NS + " totalCount=\"3\">"
                + "<playlistDefinition><uid>p1</uid><name>Summer</name></playlistDefinition>"
                + "<playlistDefinition><uid>p2</uid><name>Winter</name></playlistDefinition></playlistDefinitions>");
        AtomicReference<Object> result = new AtomicReference<>();
        // Only the page size, 2, is given. The request must still carry type=image-video, start=1
        // and count=2.
        albums.retrieveContentList(null, null, 2, null, store.browse(result));
        IPaginatedList list = StoreTestSetup.await(result);

        assertEquals(2, list.getNumberOfPages());
        List<IPDItem> items = StoreTestSetup.items(list);
        assertEquals("Winter", items.get(1).getName());
        assertEquals("p2", ((PDAlbumItem) items.get(1)).getKey().getId());
        // The listing is the last request recorded.
        String request = store.requests().get(store.requests().size() - 1);
        assertTrue(request, request.startsWith("GET " + playlists + "?") && request.contains("type=image-video")
                && request.contains("start=1") && request.contains("count=2"));
    }

    @SuppressWarnings("rawtypes")
    private IPDAlbumStorageManager.IPDAlbumStorageCallback added(final AtomicReference<Object> result) {
        return new IPDAlbumStorageManager.IPDAlbumStorageCallback() {
            public void onStart(String operationId, IPDKey key) {
            }

            public void onProgress(String operationId, IPDKey key, StorageProgressInfo progressInfo) {
            }

            public void onEnd(String operationId, IPDItem item) {
                result.compareAndSet(null, item);
            }

            public void onError(String operationId, IPDKey key, PDStorageManagerException e) {
                result.compareAndSet(null, e);
            }
        };
    }
}
