/*
 * Checks a name search over the vault through the search manager, using rows written directly into
 * the model setup's store. Three rows are added: the folder Photos, beach.jpg (10 bytes,
 * image/jpeg) inside it and notes.txt at the root. The search for name:beach* must find only
 * beach.jpg, and a query carrying its own dataType term must be refused.
 */
package com.bridato.syncdrive.android.model.datalayer.api.dv.user.impl.cloudsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.bridato.syncdrive.android.model.ModelException;
import com.bridato.syncdrive.android.model.ModelTestSetup;
import com.bridato.syncdrive.android.model.datalayer.api.dv.user.resp.SearchResult;
import com.minonia.cloudsdk.impl.pdstorage.media.dv.user.req.dto.query.FolderDetailQueryParameters;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class SearchManagerCloudSdkImplTest {

    ModelTestSetup model;

    @Before
    public void setUp() throws Exception {
        model = new ModelTestSetup();
    }

    @After
    public void tearDown() throws Exception {
        model.close();
    }

    /** A search by name finds the vault's files (the File data type is added to the query); a bad query fails. */
    @Test
    public void searchFindsFilesByName() throws Exception {
        // The folder row has size 0 and no MIME type; only the two file rows carry a type.
        model.store.vaultRow("/", "Photos", 0, null);
        model.store.vaultRow("/Photos", "beach.jpg", 10, "image/jpeg");
        model.store.vaultRow("/", "notes.txt", 30, "text/plain");
        final SearchManagerCloudSdkImpl search = new SearchManagerCloudSdkImpl(model.log);
        final FolderDetailQueryParameters query = new FolderDetailQueryParameters();
        query.setFilter("name:beach*");
        SearchResult found = ModelTestSetup.offMain(new Callable<SearchResult>() {
            public SearchResult call() throws Exception {
                return search.searchFolder(query);
            }
        });
        // Only beach.jpg matches the beach* prefix, so the total is 1 and notes.txt is left out.
        assertEquals(1, found.getTotalCount());
        assertEquals("beach.jpg", found.getFileNodes().get(0).getName());
        assertEquals(10, found.getFileNodes().get(0).getSize());

        // With a dataType term of its own in the filter, the same search is expected to throw a
        // ModelException.
        query.setFilter("dataType:GroupSpace name:beach*");
        try {
            ModelTestSetup.offMain(new Callable<SearchResult>() {
                public SearchResult call() throws Exception {
                    return search.searchFolder(query);
                }
            });
            fail("searched");
        } catch (ModelException expected) {
        }
    }
}
