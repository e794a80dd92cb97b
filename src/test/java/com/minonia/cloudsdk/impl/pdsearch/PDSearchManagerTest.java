/*
 * Tests the search manager on vault cache rows written in setUp: a folder Photos holding
 * beach.jpg, plus beach.txt and notes.txt in the root. Queries go through the callback helper,
 * which stores the first result or error in an AtomicReference for StoreTestSetup.await to return
 * or throw. Each test gets a fresh signed-in SDK and cache, and tearDown closes it.
 */
package com.minonia.cloudsdk.impl.pdsearch;

import static org.junit.Assert.assertEquals;

import com.minonia.cloudsdk.api.CloudSDKException;
import com.minonia.cloudsdk.api.IPDItemList;
import com.minonia.cloudsdk.api.IPaginatedList;
import com.minonia.cloudsdk.api.pdsearch.IPDSearchManager;
import com.minonia.cloudsdk.api.pdsearch.IPDSearchManager$IPDSearchCallback;
import com.minonia.cloudsdk.api.pdsearch.PDSearchManagerException;
import com.minonia.cloudsdk.impl.pdstorage.StoreTestSetup;
import com.minonia.cloudsdk.impl.pdstorage.media.PDFileItem;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class PDSearchManagerTest {

    StoreTestSetup store;
    IPDSearchManager search;

    @Before
    public void setUp() throws Exception {
        store = new StoreTestSetup();
        search = store.cloud.sdk.getPDSearchManager();
        // beach.jpg lies one level down, so a match on it shows that the search covers subfolders
        // and not just the root.
        store.vaultRow("/", "Photos", 0, null);
        store.vaultRow("/Photos", "beach.jpg", 10, "image/jpeg");
        store.vaultRow("/", "beach.txt", 20, "text/plain");
        // notes.txt does not match beach*, so its absence from the results shows the name filter
        // drops rows.
        store.vaultRow("/", "notes.txt", 30, "text/plain");
    }

    @After
    public void tearDown() throws Exception {
        store.close();
    }

    /** Files are found in the vault cache by name, each with its full path and content address. */
    @Test
    public void searchFilesByName() throws Exception {
        AtomicReference<Object> result = new AtomicReference<>();
        // Sorted by name ascending, beach.jpg comes before beach.txt, which fixes the item order
        // asserted below.
        search.search("dataType:File name:beach*", "name asc", 1, null, callback(result));
        IPaginatedList list = StoreTestSetup.await(result);

        IPDItemList items = list.getCurrentPage().getItems();
        assertEquals(2, items.getCount());
        PDFileItem photo = (PDFileItem) items.getItem(0);
        assertEquals("/Photos/beach.jpg", photo.getId());
        // The key path is the DV content address built from the user id and the file path, not the
        // cache path itself.
        assertEquals(store.cloud.server.url("/dv/user/" + store.user + "/repository/Default/file/content?path=/Photos/beach.jpg"),
                photo.getKey().getPath());
        assertEquals("/beach.txt", ((PDFileItem) items.getItem(1)).getId());
        items.close();
    }

    /** A query must name the File data type: without one, or with another, the search fails. */
    @Test
    public void searchNeedsTheFileDataType() throws Exception {
        // A query with no data type must fail with INVALID_PARAMETER, and one with a data type
        // other than File with ERR_NOT_IMPLEMENTED. The expected code is picked by whether the
        // query starts with "name".
        for (String query : new String[] {"name:beach*", "dataType:GroupSpace name:beach*"}) {
            AtomicReference<Object> result = new AtomicReference<>();
            search.search(query, null, 1, null, callback(result));
            try {
                StoreTestSetup.await(result);
                // Reaching this line means await returned a list instead of throwing, so the query
                // was wrongly accepted.
                throw new AssertionError(query + " searched");
            } catch (PDSearchManagerException e) {
                assertEquals(query.startsWith("name") ? CloudSDKException.ErrorCode.INVALID_PARAMETER
                        : CloudSDKException.ErrorCode.ERR_NOT_IMPLEMENTED, e.getCode());
            }
        }
    }

    private IPDSearchManager$IPDSearchCallback callback(final AtomicReference<Object> result) {
        return new IPDSearchManager$IPDSearchCallback() {
            public void onSuccess(IPaginatedList results) {
                result.compareAndSet(null, results);
            }

            public void onError(PDSearchManagerException error) {
                result.compareAndSet(null, error);
            }
        };
    }
}
