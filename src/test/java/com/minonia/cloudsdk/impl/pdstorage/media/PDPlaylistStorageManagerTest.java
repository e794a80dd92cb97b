/*
 * Creates a music playlist through the playlist storage manager, then lists its tracks one page at
 * a time against routes answered by StoreTestSetup's server. The test checks the created key, the
 * body that was posted, the paging figures and the query of the list request.
 */
package com.minonia.cloudsdk.impl.pdstorage.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.minonia.cloudsdk.api.EDataClassKey;
import com.minonia.cloudsdk.api.IPDItem;
import com.minonia.cloudsdk.api.IPaginatedList;
import com.minonia.cloudsdk.api.pdstorage.media.IPDPlaylistStorageManager;
import com.minonia.cloudsdk.impl.pdstorage.StoreTestSetup;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class PDPlaylistStorageManagerTest {

    StoreTestSetup store;
    IPDPlaylistStorageManager playlists;
    String path;

    @Before
    public void setUp() throws Exception {
        store = new StoreTestSetup();
        playlists = store.manager(EDataClassKey.PLAYLIST);
        // Playlist calls go to the dvext service under the signed-in user.
        path = "/dvext/user/" + store.user + "/playlist";
    }

    @After
    public void tearDown() throws Exception {
        store.close();
    }

    /** A music playlist is created, then its tracks are listed a page at a time. */
    @Test
    public void createPlaylistAndListItsTracks() throws Exception {
        // The server answers the create with uid m1, which becomes the item's key id.
        store.cloud.server.route("POST " + path, 201, PDAlbumStorageManagerTest.PLAYLIST_TYPE, "<playlistDefinitions"
                + PDAlbumStorageManagerTest.NS + "><playlistDefinition><uid>m1</uid><name>Road</name><type>music</type>"
                + "</playlistDefinition></playlistDefinitions>");
        AtomicReference<Object> result = new AtomicReference<>();
        playlists.create(playlists.createItem("Road"), null, store.storage(result));
        PDPlaylistItem playlist = StoreTestSetup.await(result);
        assertEquals("m1", playlist.getKey().getId());
        // createItem was given only a name, yet the body carries the type music.
        assertTrue(store.body("POST " + path).contains("<name>Road</name><type>music</type>"));

        store.cloud.server.route("GET " + path + "/m1/list", 200, PDAlbumStorageManagerTest.PLAYLIST_TYPE, "<playlist"
                + PDAlbumStorageManagerTest.NS + " totalCount=\"3\"><playlistElement><filename>song.mp3</filename>"
                + "<repositoryPath>Default:/Music/song.mp3</repositoryPath></playlistElement></playlist>");
        // Clearing the reference makes the next wait depend on the list call alone.
        result.set(null);
        playlists.retrieveContentList(playlist.getKey(), null, 2, null, store.browse(result));
        IPaginatedList list = StoreTestSetup.await(result);

        // totalCount 3 with a page size of 2 gives ceil(3 / 2) = 2 pages, although only one
        // element came back.
        assertEquals(3, list.getTotalNumberOfItems());
        assertEquals(2, list.getNumberOfPages());
        List<IPDItem> tracks = StoreTestSetup.items(list);
        // The repository path Default:/Music/song.mp3 becomes a key path of /Music/song.mp3,
        // without the repository name.
        assertEquals("/Music/song.mp3", ((PDPlaylistItem) tracks.get(0)).getKey().getPath());
        // The first page is asked for with start=1 and count=2.
        assertEquals("GET " + path + "/m1/list?count=2&start=1&", store.requests().get(store.requests().size() - 1));
    }
}
