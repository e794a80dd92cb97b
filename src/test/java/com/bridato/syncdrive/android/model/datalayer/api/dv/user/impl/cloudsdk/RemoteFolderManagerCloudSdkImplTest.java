/*
 * Tests the remote folder manager's listing, creation and deletion against the model setup's
 * store, which answers routed requests and records each request line and body. setUp builds the
 * manager with only a log, names the store's repository on a shared query and forms the DV folder
 * resource path. That path is used for every route and check. Each call runs off the main thread
 * through the setup's helper, and a refused request must surface as a ModelException.
 */
package com.bridato.syncdrive.android.model.datalayer.api.dv.user.impl.cloudsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.bridato.syncdrive.android.model.ModelException;
import com.bridato.syncdrive.android.model.ModelTestSetup;
import com.bridato.syncdrive.android.model.datalayer.api.dv.user.req.FolderItem;
import com.bridato.syncdrive.android.model.datalayer.api.dv.user.req.ItemRepositoryQuery;
import com.bridato.syncdrive.android.model.datalayer.api.dv.user.req.dto.query.DeleteQueryParameters;
import com.bridato.syncdrive.android.model.datalayer.api.dv.user.resp.FolderNode;
import com.bridato.syncdrive.android.model.datalayer.conn.dto.SortInfoDto;
import com.minonia.cloudsdk.impl.pdstorage.StoreTestSetup;
import com.minonia.cloudsdk.impl.pdstorage.media.dv.user.repo.Path;
import com.minonia.cloudsdk.impl.pdstorage.media.dv.user.req.dto.query.FolderDetailQueryParameters;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class RemoteFolderManagerCloudSdkImplTest {

    ModelTestSetup model;
    StoreTestSetup store;
    RemoteFolderManagerCloudSdkImpl folders;
    /**
     * Shared by every call in a test; setUp sets its repository name.
     */
    ItemRepositoryQuery repository = new ItemRepositoryQuery();
    String folder;

    @Before
    public void setUp() throws Exception {
        model = new ModelTestSetup();
        store = model.store;
        folders = new RemoteFolderManagerCloudSdkImpl(model.log);
        repository.setRepositoryName(store.repository());
        folder = "/dv/user/" + store.user + "/repository/" + store.repository() + "/folder";
    }

    @After
    public void tearDown() throws Exception {
        model.close();
    }

    /** A folder lists its files and subfolders (sorted as asked), is created under its parent and deleted by path. */
    @Test
    public void listCreateAndDelete() throws Exception {
        // The answered folder Photos holds one file, a.jpg with token ct-a, and one subfolder,
        // Trip, with totalCount 2; the checks below count one of each.
        store.route("GET " + folder, 200, "<folder totalCount=\"2\"" + StoreTestSetup.NS + "><name>Photos</name>"
                + "<parentPath>/</parentPath><file><name>a.jpg</name><parentPath>/Photos</parentPath><size>5</size>"
                + "<contentToken>ct-a</contentToken></file><folder><name>Trip</name><parentPath>/Photos</parentPath></folder>"
                + "</folder>");
        final FolderDetailQueryParameters query = new FolderDetailQueryParameters();
        query.setListOfBranches(Collections.singletonList(new Path("/Photos")));
        // Fields and directions are comma lists paired by position, name with asc and size with
        // desc; the request must carry them as sort=name%2Basc%2Csize%2Bdesc, which is
        // "name+asc,size+desc" URL-encoded.
        SortInfoDto sort = new SortInfoDto();
        sort.setField("name,size");
        sort.setSortType("asc,desc");
        query.setSort(sort);
        query.setCount(10);
        FolderNode listed = ModelTestSetup.offMain(new Callable<FolderNode>() {
            public FolderNode call() throws Exception {
                return folders.listFolder(repository, query);
            }
        });
        assertEquals(1, listed.getFiles().size());
        assertEquals("ct-a", listed.getFiles().get(0).getContentToken());
        assertEquals(1, listed.getFolders().size());
        // The last recorded request is the listing just made.
        String request = store.requests().get(store.requests().size() - 1);
        assertTrue(request, request.startsWith("GET " + folder + "?path=%2FPhotos") && request.contains("sort=name%2Basc%2Csize%2Bdesc"));

        store.route("POST " + folder, 201, "<folder" + StoreTestSetup.NS + "><name>Trip</name><parentPath>/Photos</parentPath></folder>");
        FolderNode created = ModelTestSetup.offMain(new Callable<FolderNode>() {
            public FolderNode call() throws Exception {
                // The FolderItem gets the name, the parent path, a one-entry attribute map and
                // null; the body check below looks for the name, the parent path and the map's
                // value Mobile.
                return folders.createFolder(repository, new FolderItem("Trip", "/Photos", Collections.singletonMap("DeviceType",
                        "Mobile"), null));
            }
        });
        assertTrue(created != null);
        String body = store.body("POST " + folder);
        assertTrue(body, body.contains("<name>Trip</name>") && body.contains("<parentPath>/Photos</parentPath>")
                && body.contains("Mobile"));

        store.route("DELETE " + folder, 200, "");
        final DeleteQueryParameters delete = new DeleteQueryParameters();
        // Two paths to delete; the recorded requests must hold one DELETE per path, each with
        // purge=false, unlike the file delete, which puts every path in one request.
        delete.setListOfBranches(Arrays.asList(new Path("/Photos/Trip"), new Path("/Old")));
        ModelTestSetup.offMain(new Callable<Object>() {
            public Object call() throws Exception {
                folders.deleteFolder(repository, delete);
                return null;
            }
        });
        assertTrue(store.requests().toString(), store.requests().contains("DELETE " + folder + "?path=%2FPhotos%2FTrip&purge=false")
                && store.requests().contains("DELETE " + folder + "?path=%2FOld&purge=false"));
    }

    /** A refused creation or listing reaches the caller as a ModelException. */
    @Test
    public void refusalsAreThrown() throws Exception {
        // Creation is answered 409 and listing 404, both with empty bodies.
        store.route("POST " + folder, 409, "");
        store.route("GET " + folder, 404, "");
        final FolderDetailQueryParameters query = new FolderDetailQueryParameters();
        query.setListOfBranches(Collections.singletonList(new Path("/Gone")));
        // Runs the same expectation once for creation and once for listing; create is final so the
        // anonymous Callable can read it.
        for (final boolean create : new boolean[] {true, false}) {
            try {
                ModelTestSetup.offMain(new Callable<Object>() {
                    public Object call() throws Exception {
                        return create ? folders.createFolder(repository, new FolderItem("Trip", "/Photos", null, null))
                                : folders.listFolder(repository, query);
                    }
                });
                fail(create ? "created" : "listed");
            } catch (ModelException expected) {
            }
        }
    }
}
