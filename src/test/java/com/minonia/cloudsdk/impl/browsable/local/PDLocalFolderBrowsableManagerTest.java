/*
 * Checks that the local folder browsable manager lists a folder straight from the vault cache rows
 * that StoreTestSetup writes, without asking the loopback server. Each test builds a fresh
 * signed-in SDK in setUp and closes it in tearDown, so cache rows and recorded requests never
 * carry over between tests.
 */
package com.minonia.cloudsdk.impl.browsable.local;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.minonia.cloudsdk.api.EDataClassKey;
import com.minonia.cloudsdk.api.IPDItem;
import com.minonia.cloudsdk.api.IPaginatedList;
import com.minonia.cloudsdk.api.pdbrowsable.IPDFolderBrowsableManager;
import com.minonia.cloudsdk.impl.pdstorage.StoreTestSetup;
import com.minonia.cloudsdk.impl.pdstorage.media.PDFileItem;
import com.minonia.cloudsdk.impl.pdstorage.media.PDFolderItem;
import com.minonia.cloudsdk.impl.pdstorage.media.PDFolderKey;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class PDLocalFolderBrowsableManagerTest {

    StoreTestSetup store;

    @Before
    public void setUp() throws Exception {
        store = new StoreTestSetup();
    }

    @After
    public void tearDown() throws Exception {
        store.close();
    }

    /**
     * A folder of the vault cache is listed without the network: its subfolders and all its files,
     * pictures with a thumbnail and documents too, by name.
     */
    @Test
    public void browseCachedFolder() throws Exception {
        // Two levels of folders plus files. other.txt sits in the root, so it must not show up
        // when /Photos is listed. A null MIME type makes a row a folder.
        store.vaultRow("/", "Photos", 0, null);
        store.vaultRow("/Photos", "Trip", 0, null);
        store.vaultRow("/Photos", "beach.jpg", 10, "image/jpeg");
        store.vaultRow("/Photos", "notes.txt", 20, "text/plain");
        store.vaultRow("/", "other.txt", 30, "text/plain");
        IPDFolderBrowsableManager folders = (IPDFolderBrowsableManager) store.cloud.sdk.getPDLocalBrowsableManager(null,
                EDataClassKey.FOLDER);
        // The request count before browsing. The last assertion compares against it to show that
        // the listing made no network call.
        int requests = store.requests().size();
        AtomicReference<Object> result = new AtomicReference<>();
        // A page size of 10 is above the three expected entries, so one page holds all of them.
        folders.retrieveContentList(new PDFolderKey("/Photos", "/Photos"), null, 10, null, store.browse(result));
        IPaginatedList list = StoreTestSetup.await(result);

        assertEquals(3, list.getTotalNumberOfItems());
        List<IPDItem> items = StoreTestSetup.items(list);
        assertEquals(3, items.size());
        // The expected order is the folder first, then the files by name. A folder key path ends
        // with a slash.
        assertEquals("/Photos/Trip/", ((PDFolderItem) items.get(0)).getKey().getPath());
        PDFileItem photo = (PDFileItem) items.get(1);
        assertEquals("/Photos/beach.jpg", photo.getId());
        // Only the image gets an alternate content; the text document below gets null rather than
        // an empty list.
        assertEquals(1, photo.getAlternateContents().size());
        PDFileItem document = (PDFileItem) items.get(2);
        assertEquals("/Photos/notes.txt", document.getId());
        assertNull(document.getAlternateContents());
        assertEquals(requests, store.requests().size());
    }
}
