/*
 * Exercises the remote file manager against the model setup's store: uploads with progress and
 * failure reporting, pausing and cancelling, the quota check, file details, content download and
 * delete. setUp builds the manager with a usage manager that has no preferences. Its transport
 * callback records each progress update's bytes transferred in progress and sets failed when an
 * upload fails, and the tests read these two fields after each call. Requests run off the main
 * thread, and the store records each request line and body so a test can check what was sent.
 */
package com.bridato.syncdrive.android.model.datalayer.api.dv.user.impl.cloudsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.bridato.syncdrive.android.model.ModelException;
import com.bridato.syncdrive.android.model.ModelTestSetup;
import com.bridato.syncdrive.android.model.datalayer.api.dv.user.UsageManager;
import com.bridato.syncdrive.android.model.datalayer.api.dv.user.impl.RemoteFileManagerImpl$UploadStatus;
import com.bridato.syncdrive.android.model.datalayer.api.dv.user.impl.UsageManagerImpl;
import com.bridato.syncdrive.android.model.datalayer.api.dv.user.repo.FileContentInfo;
import com.bridato.syncdrive.android.model.datalayer.api.dv.user.repo.FileNode;
import com.bridato.syncdrive.android.model.datalayer.api.dv.user.req.FileRequestItem;
import com.bridato.syncdrive.android.model.datalayer.api.dv.user.req.ItemRepositoryQuery;
import com.bridato.syncdrive.android.model.datalayer.api.dv.user.req.dto.query.DeleteQueryParameters;
import com.bridato.syncdrive.android.model.datalayer.api.dv.user.req.dto.query.FileDetailQueryParameters;
import com.bridato.syncdrive.android.model.datalayer.api.parsers.xml.XmlDvErrorsParserFactory;
import com.bridato.syncdrive.android.model.datalayer.api.parsers.xml.XmlFileParserFactory;
import com.bridato.syncdrive.android.model.datalayer.gui.callback.TransportCallback;
import com.bridato.syncdrive.android.model.manager.dto.FileCacheInfo;
import com.minonia.android.transport.http.HttpRequest;
import com.minonia.cloudsdk.impl.pdstorage.StoreTestSetup;
import com.minonia.cloudsdk.impl.pdstorage.media.dv.user.repo.Path;
import com.minonia.storage.file.Status;
import com.minonia.storage.preferences.PreferencesEndPoint;

import org.apache.commons.io.IOUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import javax.inject.Provider;

@RunWith(RobolectricTestRunner.class)
public class RemoteFileManagerCloudSdkImplTest {

    ModelTestSetup model;
    StoreTestSetup store;
    RemoteFileManagerCloudSdkImpl files;
    /**
     * Bytes transferred from each progress update, in order; read by the tests and by the
     * cancelling thread in cancelEndsAPausedUpload.
     */
    final List<Long> progress = new ArrayList<>();
    boolean failed;
    /**
     * The DV file resource path for this user and repository, used both to route answers and to
     * find recorded requests.
     */
    String dv;

    @Before
    public void setUp() throws Exception {
        model = new ModelTestSetup();
        store = model.store;
        dv = "/dv/user/" + store.user + "/repository/" + store.repository() + "/file";
        // The usage manager gets null preferences; checkQuota reads DV usage through it via the
        // Provider below, which always returns this same instance.
        final UsageManager usage = new UsageManagerImpl(model.log, (PreferencesEndPoint) null);
        files = new RemoteFileManagerCloudSdkImpl(model.log, model.apiConfig, new Provider<UsageManager>() {
            public UsageManager get() {
                return usage;
            }
        }, new TransportCallback() {
            public void updateProgress(Status status) {
                // The cast holds because every upload in these tests passes an upload status of
                // this type.
                progress.add(((RemoteFileManagerImpl$UploadStatus) status).getBytesTransferred());
            }

            public void onUploadFailed() {
                failed = true;
            }
        }, true, true, false, model.auth, new XmlFileParserFactory(model.log), new XmlDvErrorsParserFactory(),
                new HttpRequest(model.log), null, model.context, null);
    }

    @After
    public void tearDown() throws Exception {
        model.close();
    }

    /**
     * Each call builds a new query naming the store's repository.
     */
    private ItemRepositoryQuery repository() {
        ItemRepositoryQuery query = new ItemRepositoryQuery();
        query.setRepositoryName(store.repository());
        return query;
    }

    /** A local file goes up to the folder its "upload as" path names; progress is reported and the node returned. */
    @Test
    public void uploadWithResumeSendsTheFileAndReportsProgress() throws Exception {
        // The 201 answer describes a.txt under /Photos, 5 bytes, content token ct-a; the node
        // assertions below read these values back.
        store.route("POST " + dv, 201, "<files" + StoreTestSetup.NS + "><file><name>a.txt</name><parentPath>/Photos</parentPath>"
                + "<size>5</size><contentToken>ct-a</contentToken></file></files>");
        File local = new File(model.context.getFilesDir(), "a.txt");
        // Writes the 5-byte file "hello", which matches the size in the answer and the 5L progress
        // value checked later.
        try (FileOutputStream out = new FileOutputStream(local)) {
            out.write("hello".getBytes("UTF-8"));
        }
        final RemoteFileManagerImpl$UploadStatus status = new RemoteFileManagerImpl$UploadStatus();
        List<FileNode> nodes = ModelTestSetup.offMain(new Callable<List<FileNode>>() {
            public List<FileNode> call() throws Exception {
                // The FileRequestItem carries the local path and the "upload as" folder /Photos,
                // which must show up as parentPath in the sent body.
                return files.uploadWithResumeRequest(repository(), new FileRequestItem(local.getPath(), "/Photos"),
                        status, null, null);
            }
        });

        assertEquals(1, nodes.size());
        assertEquals("ct-a", nodes.get(0).getContentToken());
        assertEquals("a.txt", nodes.get(0).getName());
        assertEquals(5, nodes.get(0).getSize());
        // The recorded body must carry the name, the parent path and the file's own bytes.
        String body = store.body("POST " + dv);
        assertTrue(body, body.contains("<name>a.txt</name>") && body.contains("<parentPath>/Photos</parentPath>")
                && body.contains("hello"));
        // A progress value of 5 means the whole 5-byte file was reported as sent.
        assertTrue(progress.toString(), progress.contains(5L));
        assertFalse(failed);
    }

    /** An upload waiting out a pause ends when it is cancelled, without a resume. */
    @Test
    public void cancelEndsAPausedUpload() throws Exception {
        store.route("POST " + dv, 201, "<files" + StoreTestSetup.NS + "><file><name>a.txt</name><size>5</size></file></files>");
        final File local = new File(model.context.getFilesDir(), "a.txt");
        try (FileOutputStream out = new FileOutputStream(local)) {
            out.write("hello".getBytes("UTF-8"));
        }
        // Operations are paused before the upload starts; the thread below waits until 5 bytes are
        // reported, then 200 ms more, and then cancels, so the cancel lands while the upload is
        // held.
        files.pauseOperations();
        new Thread(new Runnable() {
            public void run() {
                try {
                    // Polls every 10 ms with no time limit, so it waits as long as it takes for 5
                    // bytes to be reported.
                    while (!progress.contains(5L)) {
                        Thread.sleep(10);
                    }
                    Thread.sleep(200);
                } catch (InterruptedException e) {
                }
                files.cancelUpload();
            }
        }).start();
        final RemoteFileManagerImpl$UploadStatus status = new RemoteFileManagerImpl$UploadStatus();
        // Blocks until the cancel ends the upload; its result is ignored.
        ModelTestSetup.offMain(new Callable<Object>() {
            public Object call() throws Exception {
                return files.uploadWithResumeRequest(repository(), new FileRequestItem(local.getPath(), null), status,
                        null, null);
            }
        });
        assertTrue(status.isCancelled());
    }

    /** The quota check compares a size with the free space of DV usage (100 of 100000000 used). */
    @Test
    public void checkQuotaComparesWithTheFreeSpace() throws Exception {
        // DV usage reports 100 used of 100000000, which leaves 99999900 free: a size of 99999900
        // fits (true), and one byte more does not (false).
        assertEquals(Arrays.asList(true, false), ModelTestSetup.offMain(new Callable<List<Boolean>>() {
            public List<Boolean> call() throws Exception {
                return Arrays.asList(files.checkQuota(99999900, true), files.checkQuota(99999901, true));
            }
        }));
    }

    /** A refused upload cancels the status, tells the transport callback and throws the server's error. */
    @Test
    public void refusedUploadFails() throws Exception {
        // A 403 whose error body carries the code forbidden.
        store.route("POST " + dv, 403, "<error" + StoreTestSetup.NS + "><code>forbidden</code></error>");
        File local = new File(model.context.getFilesDir(), "a.txt");
        try (FileOutputStream out = new FileOutputStream(local)) {
            out.write("hello".getBytes("UTF-8"));
        }
        final RemoteFileManagerImpl$UploadStatus status = new RemoteFileManagerImpl$UploadStatus();
        try {
            ModelTestSetup.offMain(new Callable<Object>() {
                public Object call() throws Exception {
                    return files.uploadWithResumeRequest(repository(), new FileRequestItem(local.getPath(), null), status,
                            null, null);
                }
            });
            fail("uploaded");
        } catch (ModelException expected) {
        }
        // Besides the thrown exception, both the status and the callback's failed flag must show
        // the failure.
        assertTrue(status.isCancelled());
        assertTrue(failed);
    }

    /** File details come from DV by path; the content is downloaded to the output file; delete sends every path. */
    @Test
    public void detailsContentAndDelete() throws Exception {
        // The details route is keyed on dv followed by "?", the query form the details request
        // uses.
        store.route("GET " + dv + "?", 200, "<file" + StoreTestSetup.NS + "><name>a.txt</name><parentPath>/Photos</parentPath>"
                + "<size>5</size><contentToken>ct-a</contentToken></file>");
        // The content is answered by the cloud's own server at dv/content, not through the store's
        // route table.
        store.cloud.server.route("GET " + dv + "/content", 200, "text/plain", "hello");
        final FileDetailQueryParameters details = new FileDetailQueryParameters();
        // The space in the name tests encoding: the request must carry path=%2FPhotos%2Fa+b.txt,
        // with the slashes as %2F and the space as +.
        details.setListOfBranches(Collections.singletonList(new Path("/Photos/a b.txt")));
        FileNode node = ModelTestSetup.offMain(new Callable<FileNode>() {
            public FileNode call() throws Exception {
                return files.getFileNode(repository(), details, null);
            }
        });
        assertEquals("a.txt", node.getName());
        assertEquals(5, node.getSize());
        assertTrue(store.requests().toString(), store.requests().contains("GET " + dv + "?path=%2FPhotos%2Fa+b.txt&"));

        // For the download the branch is a full URL on the cloud server rather than a repository
        // path.
        details.setListOfBranches(Collections.singletonList(new Path(store.cloud.server.url(dv + "?path=%2FPhotos%2Fa.txt"))));
        // out/ is a subfolder of the cache dir; the exists() check below requires the download to
        // write the file there.
        details.setOutFile(new File(model.context.getCacheDir(), "out/a.txt"));
        details.setTypeOfItem("DOCUMENT");
        final FileCacheInfo cache = new FileCacheInfo();
        FileContentInfo content = ModelTestSetup.offMain(new Callable<FileContentInfo>() {
            public FileContentInfo call() throws Exception {
                return files.getContent(details, cache, 0, null, new Status());
            }
        });
        // The returned stream yields the 5 bytes served; it is closed once it has been read.
        assertEquals("hello", IOUtils.toString(content.getInputStream(), "UTF-8"));
        content.getInputStream().close();
        assertTrue(details.getOutFile().exists());
        // The cache info's length is set to 5, the size of the content served.
        assertEquals(5, cache.getLength());

        store.route("DELETE " + dv, 200, "");
        final DeleteQueryParameters delete = new DeleteQueryParameters();
        // Both paths go out in one request: the expected query repeats path once for each and ends
        // with purge=false.
        List<Path> paths = new ArrayList<>();
        paths.add(new Path("/Photos/a.txt"));
        paths.add(new Path("/Photos/b.txt"));
        delete.setListOfBranches(paths);
        ModelTestSetup.offMain(new Callable<Object>() {
            public Object call() throws Exception {
                files.deleteItem(repository(), delete);
                return null;
            }
        });
        assertTrue(store.requests().toString(), store.requests().contains(
                "DELETE " + dv + "?path=%2FPhotos%2Fa.txt&path=%2FPhotos%2Fb.txt&purge=false&"));

        // A 404 on delete must surface as the code err_filenotfound.
        store.route("DELETE " + dv, 404, "");
        try {
            ModelTestSetup.offMain(new Callable<Object>() {
                public Object call() throws Exception {
                    files.deleteItem(repository(), delete);
                    return null;
                }
            });
            fail("deleted");
        } catch (ModelException expected) {
            assertEquals("err_filenotfound", expected.getCode());
        }

        // refused twice, even with a renewed token: not deleted
        store.route("DELETE " + dv, 401, "");
        try {
            ModelTestSetup.offMain(new Callable<Object>() {
                public Object call() throws Exception {
                    files.deleteItem(repository(), delete);
                    return null;
                }
            });
            fail("deleted");
        } catch (ModelException expected) {
            // A 401 that persists surfaces as err_cannot_login.
            assertEquals("err_cannot_login", expected.getCode());
        }

        // details without a branch name no file
        details.setListOfBranches(new ArrayList<Path>());
        try {
            ModelTestSetup.offMain(new Callable<FileContentInfo>() {
                public FileContentInfo call() throws Exception {
                    return files.getContent(details, cache, 0, null, new Status());
                }
            });
            fail("fetched");
        } catch (ModelException expected) {
            // The same code as the 404 delete above.
            assertEquals("err_filenotfound", expected.getCode());
        }
    }
}
