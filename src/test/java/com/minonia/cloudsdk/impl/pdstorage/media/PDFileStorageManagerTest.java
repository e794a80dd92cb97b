/*
 * Tests the file storage manager against a loopback store setup, covering upload, download,
 * streaming, details and delete on the user's DV file path. Each call is asynchronous and reports
 * through a callback that keeps its first outcome in an AtomicReference. StoreTestSetup.await
 * waits on that reference. The tests then check the returned item or file, the recorded requests
 * and bodies, and the progress events the setup collects.
 */
package com.minonia.cloudsdk.impl.pdstorage.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.minonia.cloudsdk.api.EDataClassKey;
import com.minonia.cloudsdk.api.pdstorage.IPDStorageManager;
import com.minonia.cloudsdk.api.pdstorage.PDStorageManagerException;
import com.minonia.cloudsdk.api.pdstorage.StorageProgressInfo;
import com.minonia.cloudsdk.api.pdstorage.media.IPDFileKey;
import com.minonia.cloudsdk.api.pdstorage.media.IPDFileStorageManager;
import com.minonia.cloudsdk.impl.pdstorage.StoreTestSetup;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class PDFileStorageManagerTest {

    StoreTestSetup store;
    IPDFileStorageManager files;
    String dv;

    @Before
    public void setUp() throws Exception {
        store = new StoreTestSetup();
        files = store.manager(EDataClassKey.FILE);
        // DV file path of the user's repository. Routes are given without a query string, and the
        // exact queries are checked in the recorded requests.
        dv = "/dv/user/" + store.user + "/repository/" + store.repository() + "/file";
    }

    @After
    public void tearDown() throws Exception {
        store.close();
    }

    /** A small file goes up through DV in one multipart request: its description, then its bytes. */
    @Test
    public void uploadSmallFile() throws Exception {
        // The reply describes the uploaded file and its content link on the loopback server. The
        // item's id is parentPath joined with name: /Photos/a.txt.
        store.route("POST " + dv, 201, "<files" + StoreTestSetup.NS + "><file><name>a.txt</name><parentPath>/Photos</parentPath>"
                + "<size>5</size><link rel=\"content\">" + store.cloud.server.url("/dv/content/a") + "</link></file></files>");
        // Writes a five-byte file in the app's files directory, so a size of 5 and a progress
        // event of 5 are expected.
        File local = new File(RuntimeEnvironment.getApplication().getFilesDir(), "a.txt");
        try (FileOutputStream out = new FileOutputStream(local)) {
            out.write("hello".getBytes("UTF-8"));
        }
        AtomicReference<Object> result = new AtomicReference<>();
        // Uploads into /Photos. The returned item must take its id and size from the reply.
        files.create(files.createItem(local, "text/plain", 0), new PDFolderKey("/Photos", "/Photos"), store.storage(result));
        PDFileItem uploaded = StoreTestSetup.await(result);

        assertEquals("/Photos/a.txt", uploaded.getId());
        assertEquals(5, uploaded.getSize());
        String body = store.body("POST " + dv);
        assertTrue(body, body.contains("<name>a.txt</name>") && body.contains("<parentPath>/Photos</parentPath>")
                && body.contains("<size>5</size>") && body.contains("hello"));
        // The setup records progress events as text, and one of them must report all five bytes.
        assertTrue(store.events.toString(), store.events.contains("progress 5"));
    }

    /** A file's content is downloaded from its content link into the download folder. */
    @Test
    public void downloadFile() throws Exception {
        // The key's second value is the content link itself. The download must send the signed-in
        // token, token-1, in its Authorization header.
        store.cloud.server.route("GET /dv/content/a", 200, "application/octet-stream", "hello");
        AtomicReference<Object> result = new AtomicReference<>();
        files.retrieveContent(new PDFileKey("/Photos/a.txt", store.cloud.server.url("/dv/content/a")), content(result));
        File downloaded = StoreTestSetup.await(result);

        assertEquals("hello", new String(Files.readAllBytes(downloaded.toPath()), "UTF-8"));
        // The saved file's path keeps the key's path at its end.
        assertTrue(downloaded.getPath(), downloaded.getPath().endsWith("/Photos/a.txt"));
        assertEquals("NWB token=\"token-1\" authVersion=\"1.0\"", store.cloud.server.headers.getFirst("Authorization"));
    }

    /** With the object store on, a file's content is streamed from it by its content token. */
    @Test
    public void streamFile() throws Exception {
        // With the object-store option on, content is read from an object path built from the user
        // and the key's content token ct-a.
        store.cloud.sdk.getPreference().setOSGOptimisation(true);
        store.cloud.server.route("GET /osg/user/" + store.user + "/objects/ct/ct-a/content", 200, "application/octet-stream", "hello");
        PDFileKey key = new PDFileKey("/Photos/a.txt", "/Photos/a.txt");
        key.setContentToken("ct-a");
        final AtomicReference<Object> result = new AtomicReference<>();
        // onStart hands over an open stream, which is read byte by byte to its end and decoded as
        // UTF-8. A read failure is stored in place of the text.
        files.retrieveStream(key, new IPDStorageManager.IPDStreamCallback<IPDFileKey>() {
            public void onStart(String operationId, IPDFileKey key, InputStream in) {
                try {
                    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                    for (int b; (b = in.read()) != -1; ) {
                        bytes.write(b);
                    }
                    result.compareAndSet(null, bytes.toString("UTF-8"));
                } catch (IOException e) {
                    result.compareAndSet(null, e);
                }
            }

            public void onError(String operationId, IPDFileKey key, PDStorageManagerException e) {
                result.compareAndSet(null, e);
            }
        });
        assertEquals("hello", StoreTestSetup.await(result));
    }

    /** A download fails when the server refuses it or when its name leads out of the download folder. */
    @Test
    public void downloadRefused() throws Exception {
        // Both keys hit the same 404 route. await rethrows a stored PDStorageManagerException,
        // which is the expected path; returning normally means a file was produced and fails the
        // test.
        store.cloud.server.route("GET /dv/content/a", 404, "application/octet-stream", "");
        for (String name : new String[] {"/Photos/a.txt", "/../../a.txt"}) {
            AtomicReference<Object> result = new AtomicReference<>();
            files.retrieveContent(new PDFileKey(name, store.cloud.server.url("/dv/content/a")), content(result));
            try {
                StoreTestSetup.await(result);
                throw new AssertionError(name + " downloaded");
            } catch (PDStorageManagerException expected) {
            }
        }
    }

    /** A file's details come from DV by its path; deleting it sends its path without purge. */
    @Test
    public void fileDetailsAndDelete() throws Exception {
        // Details must take size and contentToken from the reply. The request passes the
        // URL-encoded path with showDeleted=false.
        store.route("GET " + dv, 200, "<file" + StoreTestSetup.NS + "><name>a.txt</name><parentPath>/Photos</parentPath>"
                + "<size>5</size><contentToken>ct-a</contentToken><link rel=\"content\">" + store.cloud.server.url("/dv/content/a")
                + "</link></file>");
        AtomicReference<Object> result = new AtomicReference<>();
        files.retrieve(new PDFileKey("/Photos/a.txt", "/Photos/a.txt"), store.storage(result));
        PDFileItem details = StoreTestSetup.await(result);
        assertEquals(5, details.getSize());
        assertEquals("ct-a", details.getContentToken());
        assertTrue(store.requests().contains("GET " + dv + "?path=%2FPhotos%2Fa.txt&showDeleted=false"));

        store.route("DELETE " + dv, 200, "");
        // Cleared because the reference keeps only its first outcome, and it is reused for the
        // delete.
        result.set(null);
        files.expunge(new PDFileKey("/Photos/a.txt", "/Photos/a.txt"), store.storage(result));
        StoreTestSetup.await(result);
        assertTrue(store.requests().toString(), store.requests().contains("DELETE " + dv + "?path=%2FPhotos%2Fa.txt&purge=false"));
    }

    /**
     * Download callback: onEnd stores the saved File and onError the exception, each only while
     * nothing is stored yet.
     */
    private IPDFileStorageManager.IPDStorageContentCallback content(final AtomicReference<Object> result) {
        return new IPDFileStorageManager.IPDStorageContentCallback() {
            public void onStart(String operationId, IPDFileKey key) {
            }

            public void onProgress(String operationId, IPDFileKey key, StorageProgressInfo progressInfo) {
            }

            public void onEnd(String operationId, IPDFileKey key, File file) {
                result.compareAndSet(null, file);
            }

            public void onError(String operationId, IPDFileKey key, PDStorageManagerException e) {
                result.compareAndSet(null, e);
            }
        };
    }
}
