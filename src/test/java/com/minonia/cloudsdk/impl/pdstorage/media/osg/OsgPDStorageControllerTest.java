/*
 * Exercises the file storage manager's OSG transfers against the local test server: a resumable
 * upload that is paused mid-transfer and resumed from the range the server reports, the dedup
 * content challenge, a download resumed with a Range header after a dropped connection, and a
 * refused token that is renewed before the download is retried. Each test either routes canned
 * replies or installs its own handler on the server, then starts an operation whose callback
 * stores its first outcome in an AtomicReference. It waits on that outcome and then checks the
 * requests the server recorded. setUp signs in and routes the DV usage reply before it obtains the
 * manager, and tearDown closes the setup.
 */
package com.minonia.cloudsdk.impl.pdstorage.media.osg;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.minonia.cloudsdk.CloudTestSetup;
import com.minonia.cloudsdk.api.CloudSDKException;
import com.minonia.cloudsdk.api.EDataClassKey;
import com.minonia.cloudsdk.api.IPDOperation;
import com.minonia.cloudsdk.api.pdstorage.IPDStorageManager;
import com.minonia.cloudsdk.api.pdstorage.PDStorageManagerException;
import com.minonia.cloudsdk.api.pdstorage.StorageProgressInfo;
import com.minonia.cloudsdk.api.pdstorage.media.IPDFileItem;
import com.minonia.cloudsdk.api.pdstorage.media.IPDFileKey;
import com.minonia.cloudsdk.api.pdstorage.media.IPDFileStorageManager;
import com.minonia.cloudsdk.impl.pdstorage.cloudshare.ShareTestSetup;
import com.minonia.cloudsdk.impl.pdstorage.media.PDFileKey;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * The Robolectric runner supplies the application files directory that test files are written to,
 * and the main looper that the waits idle.
 */
@RunWith(RobolectricTestRunner.class)
public class OsgPDStorageControllerTest {

    /**
     * Path segment shared by the DV and OSG routes, built from the test LCID.
     */
    static final String USER = "/user/" + CloudTestSetup.LCID;
    static final String DV_TYPE = "application/vnd.bridato.dv-1.11+xml";

    CloudTestSetup cloud;
    IPDFileStorageManager files;
    /**
     * The progress callback appends to this list, and the first test polls it to know the upload
     * is reporting progress before it pauses.
     */
    final List<String> events = new ArrayList<>();
    /** Headers and bodies the upload location got: "METHOD uri Content-Range If-Match" and bytes. */
    final List<String> located = new ArrayList<>();
    /**
     * Entries are appended together with located, under the lock on located, so index i of both
     * lists describes the same request.
     */
    final List<byte[]> locatedBodies = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        cloud = ShareTestSetup.signIn();
        // Reports a total of 0 out of 100000000 allowed bytes for the usage request.
        cloud.server.route("GET /dv" + USER + "/usage", 200, DV_TYPE, "<usage xmlns=\"http://dv.bridato.com/ns/1.0\">"
                + "<total>0</total><allowed>100000000</allowed><notificationThreshold>0.9</notificationThreshold>"
                + "<link rel=\"self\" href=\"x\"/></usage>");
        // Cast to the file interface to reach createItem, create, pause, resume and
        // retrieveContent.
        files = (IPDFileStorageManager) cloud.sdk.getPDStorageManager(null, EDataClassKey.FILE);
    }

    @After
    public void tearDown() throws Exception {
        cloud.close();
    }

    static byte[] bytes(int size) {
        byte[] data = new byte[size];
        // The fixed seed 7 makes every call with the same size return the same bytes, so tests can
        // rebuild identical content and compute the hashes they expect.
        new Random(7).nextBytes(data);
        return data;
    }

    File file(String name, byte[] data) throws Exception {
        // Overwrites any earlier file of the same name in the application's files directory.
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(data);
        }
        return file;
    }

    /**
     * Hashes data[from, to) with to excluded and returns lowercase hex, two digits per byte; for
     * example, sha256(data, 1000, 6000) covers 5000 bytes starting at offset 1000.
     */
    static String sha256(byte[] data, int from, int to) throws Exception {
        MessageDigest digest = MessageDigest.getInstance("SHA-256");
        digest.update(data, from, to - from);
        StringBuilder hex = new StringBuilder();
        for (byte b : digest.digest()) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }

    /** The DV answer to the attach of an uploaded object. */
    void routeAttach(String name, String token) {
        // The finished item reports the token from this reply, which differs from the token the
        // OSG upload returned, so tests look for the upload token in the attach request body
        // instead.
        cloud.server.route("POST /dv" + USER + "/repository/", 200, DV_TYPE, "<files xmlns=\"http://dv.bridato.com/ns/1.0\">"
                + "<file><name>" + name + "</name><parentPath>/</parentPath><size>1</size><contentToken>" + token
                + "</contentToken><checksum>c</checksum></file></files>");
    }

    /**
     * Only the first onEnd or onError is kept, through compareAndSet, so a later callback cannot
     * overwrite an outcome the test has already read.
     */
    IPDStorageManager.IPDStorageCallback<IPDFileKey, IPDFileItem> storage(final AtomicReference<Object> result) {
        return new IPDStorageManager.IPDStorageCallback<IPDFileKey, IPDFileItem>() {
            public void onStart(String operationId, IPDFileKey key) {
            }

            public void onProgress(String operationId, IPDFileKey key, StorageProgressInfo progressInfo) {
                // Appends are locked because a callback may arrive on a thread other than the test
                // thread.
                synchronized (events) {
                    events.add("progress");
                }
            }

            public void onEnd(String operationId, IPDFileItem item) {
                result.compareAndSet(null, item);
            }

            public void onError(String operationId, IPDFileKey key, PDStorageManagerException e) {
                result.compareAndSet(null, e);
            }
        };
    }

    static IPDFileStorageManager.IPDStorageContentCallback content(final AtomicReference<Object> result) {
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

    /** Waits up to 20 s (idling the main looper) for a callback's outcome, which may be an exception. */
    static Object outcome(AtomicReference<Object> result) throws Exception {
        // At most 2000 rounds of 10 ms, about 20 s; idling the main looper lets callbacks posted
        // to it run, and the method returns null if nothing arrived.
        for (int i = 0; i < 2000 && result.get() == null; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        return result.get();
    }

    static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        // The loop stops once read returns -1 at the end of the stream, or returns 0.
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    @Test
    public void aLargeFileIsUploadedResumablyAndResumedWhereTheServerSaysAfterAPause() throws Exception {
        // 1536 * 1024 = 1572864 bytes; the test expects this size to take the resumable create
        // route rather than a single objects POST.
        final byte[] data = bytes(1536 * 1024);
        // The HEAD reply claims bytes 0-499999 are stored, so the resumed PUT must start at byte
        // 500000.
        final int held = 500000;
        final CountDownLatch putArrived = new CountDownLatch(1);
        // putArrived tells the test that the first PUT has reached the handler; release holds that
        // handler until the test has paused.
        final CountDownLatch release = new CountDownLatch(1);
        // An empty query reply carries no content challenges, so no dedup step takes place.
        cloud.server.route("POST /osg" + USER + "/content/query", 200, ShareTestSetup.OSG_TYPE, "{}");
        // The Location header points later upload requests to /up/1; the context below matches by
        // prefix, so /up/1/finalize reaches the same handler.
        cloud.server.route("POST /osg" + USER + "/objects/resumable/create", 201, ShareTestSetup.OSG_TYPE, "")
                .header("Location", cloud.server.url("/up/1"));
        cloud.server.server.createContext("/up/1", exchange -> {
            String method = exchange.getRequestMethod();
            // The body is read before anything is recorded, so the headers and bytes go into the
            // lists as one entry.
            byte[] body = read(exchange.getRequestBody());
            synchronized (located) {
                located.add(method + " " + exchange.getRequestURI() + " " + exchange.getRequestHeaders().getFirst("Content-Range")
                        + " " + exchange.getRequestHeaders().getFirst("If-Match"));
                locatedBodies.add(body);
            }
            exchange.getResponseHeaders().set("Content-Type", ShareTestSetup.OSG_TYPE);
            // The first request to this location is the PUT; the handler waits up to 20 s for
            // release and then throws without sending a response, which drops the connection.
            if ("PUT".equals(method) && locatedBodies.size() == 1) {
                putArrived.countDown();
                try {
                    release.await(20, TimeUnit.SECONDS);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
                throw new IllegalStateException("connection dropped");
            } else if ("HEAD".equals(method)) {
                // Reports the stored range and ETag "e1"; the resumed PUT must send that ETag as
                // If-Match.
                exchange.getResponseHeaders().set("Content-Range", "0-" + (held - 1) + "/" + data.length);
                exchange.getResponseHeaders().set("ETag", "\"e1\"");
                exchange.sendResponseHeaders(200, -1);
            } else if ("PUT".equals(method)) {
                // The second PUT completes the object and returns ETag "e2", which the finalize
                // request must send.
                exchange.getResponseHeaders().set("Content-Range", "0-" + (data.length - 1) + "/" + data.length);
                exchange.getResponseHeaders().set("ETag", "\"e2\"");
                exchange.sendResponseHeaders(200, -1);
            } else {
                byte[] reply = ("{\"checksum\":\"SHA256-x\",\"contentToken\":\"ct-big\",\"size\":" + data.length
                        + ",\"name\":\"big.bin\"}").getBytes("UTF-8");
                exchange.sendResponseHeaders(200, reply.length);
                exchange.getResponseBody().write(reply);
            }
            exchange.close();
        });
        routeAttach("big.bin", "ct-dv");

        AtomicReference<Object> first = new AtomicReference<>();
        IPDFileItem item = files.createItem(file("big.bin", data), "application/octet-stream", 0);
        String operation = files.create(item, null, storage(first));
        // Returns true only if the first PUT reached the server within 20 s.
        assertTrue(putArrived.await(20, TimeUnit.SECONDS));
        // Waits for at least one progress event, so the pause lands while the transfer is under
        // way.
        for (int i = 0; i < 2000 && events.isEmpty(); i++) {
            Thread.sleep(10);
        }
        // The pause is issued before the held PUT is released; the assertion below expects the
        // first run to end as OPERATION_PAUSED rather than as a failure.
        files.pause(operation);
        release.countDown();
        Object paused = outcome(first);
        assertEquals(CloudSDKException.ErrorCode.OPERATION_PAUSED, ((PDStorageManagerException) paused).getCode());

        final AtomicReference<Object> resumed = new AtomicReference<>();
        // Resumes under the same operation id; this callback also keeps only its first outcome.
        files.resume(operation, new IPDStorageManager.IPDStorageResumeCallback<IPDFileKey, IPDFileItem>() {
            public void onStart(String operationId, IPDOperation op, IPDFileKey key) {
            }

            public void onProgress(String operationId, IPDOperation op, IPDFileKey key, StorageProgressInfo info) {
            }

            public void onError(String operationId, IPDOperation op, IPDFileKey key, PDStorageManagerException e) {
                resumed.compareAndSet(null, e);
            }

            public void onEnd(String operationId, IPDOperation op, IPDFileItem end, File destFolder) {
                resumed.compareAndSet(null, end);
            }
        });
        IPDFileItem done = (IPDFileItem) CloudTestSetup.await(resumed);
        assertEquals("ct-dv", done.getContentToken());
        // Expected sequence: the dropped PUT with no range, a HEAD to learn the stored range, a
        // PUT of bytes 500000-1572863 of 1572864 with If-Match "e1", then finalize with If-Match
        // "e2".
        assertEquals(Arrays.asList(
                "PUT /up/1 null null",
                "HEAD /up/1 null null",
                "PUT /up/1 " + held + "-" + (data.length - 1) + "/" + data.length + " \"e1\"",
                "POST /up/1/finalize null \"e2\""), located);
        // The third body holds only the unsent tail, 1572864 - 500000 = 1072864 bytes.
        assertArrayEquals(Arrays.copyOfRange(data, held, data.length), locatedBodies.get(2));
        assertTrue(cloud.server.requestBodies.toString().contains("<contentToken>ct-big</contentToken>"));
    }

    @Test
    public void theDedupChallengeIsAnsweredWithTheHashOfTheAskedBytesAndOnlyAMatchingResultSkipsTheUpload() throws Exception {
        // 300 * 1024 = 307200 bytes; checksum is "SHA256-" followed by the hex hash of the whole
        // file.
        byte[] data = bytes(300 * 1024);
        String checksum = "SHA256-" + sha256(data, 0, data.length);
        // The challenge asks for the bytes at offset 1000 with length 5000.
        cloud.server.route("POST /osg" + USER + "/content/query", 200, ShareTestSetup.OSG_TYPE,
                "{\"contentChallenges\":[{\"encryptedToken\":\"et1\",\"offset\":1000,\"length\":5000,\"key\":\"k\"}]}");
        // The result's key equals this file's checksum, which counts as a match, so token ct-dup
        // is reused and nothing is uploaded.
        cloud.server.route("POST /osg" + USER + "/content/response", 200, ShareTestSetup.OSG_TYPE,
                "{\"contentChallengeResults\":[{\"key\":\"" + checksum + "\",\"token\":\"ct-dup\"}]}");
        routeAttach("small.bin", "ct-dup");
        AtomicReference<Object> result = new AtomicReference<>();
        files.create(files.createItem(file("small.bin", data), "application/octet-stream", 0), null, storage(result));
        assertEquals("ct-dup", ((IPDFileItem) CloudTestSetup.await(result)).getContentToken());
        int response = cloud.server.requests.indexOf("POST /osg" + USER + "/content/response");
        // The answer is the hash of bytes 1000 to 5999, and the very next request is the attach
        // carrying ct-dup, so no upload came in between.
        assertTrue(cloud.server.requestBodies.get(response).contains("\"answer\":\"" + sha256(data, 1000, 6000) + "\""));
        assertTrue(cloud.server.requestBodies.get(response + 1).contains("<contentToken>ct-dup</contentToken>"));

        // a result for other content (or none) is no dedup hit: the file is sent
        cloud.server.route("POST /osg" + USER + "/content/response", 200, ShareTestSetup.OSG_TYPE,
                "{\"contentChallengeResults\":[{\"key\":\"SHA256-other\",\"token\":\"ct-x\"}]}");
        cloud.server.route("POST /osg" + USER + "/objects", 201, ShareTestSetup.OSG_TYPE,
                "{\"checksum\":\"" + checksum + "\",\"contentToken\":\"ct-new\",\"size\":" + data.length + "}");
        routeAttach("small.bin", "ct-new");
        // Clears the first outcome so the second create is recorded.
        result.set(null);
        files.create(files.createItem(file("small.bin", data), "application/octet-stream", 0), null, storage(result));
        assertEquals("ct-new", ((IPDFileItem) CloudTestSetup.await(result)).getContentToken());
        // The direct upload carries the size and checksum in its query string.
        int upload = cloud.server.requests.indexOf("POST /osg" + USER + "/objects?size=" + data.length + "&checksum=" + checksum);
        // Both sides are decoded the same way, so this compares the raw bytes that were sent.
        assertEquals(new String(data, "UTF-8"), cloud.server.requestBodies.get(upload));
    }

    @Test
    public void aDroppedDownloadIsResumedWithARangeFromTheBytesAlreadyWritten() throws Exception {
        // 200000 bytes, of which only the first 65536 go out before the connection drops.
        final byte[] data = bytes(200000);
        final int sent = 65536;
        final List<String> ranges = new ArrayList<>();
        cloud.server.server.createContext("/osg" + USER + "/objects/ct/ct9/content", exchange -> {
            String range = exchange.getRequestHeaders().getFirst("Range");
            synchronized (ranges) {
                ranges.add(range);
            }
            exchange.getResponseHeaders().set("Content-Type", "application/octet-stream");
            if (range == null) {
                // A length of 0 makes the response chunked; the handler writes 65536 bytes,
                // flushes them and then throws, cutting the body short.
                exchange.sendResponseHeaders(200, 0);
                exchange.getResponseBody().write(data, 0, sent);
                exchange.getResponseBody().flush();
                throw new IllegalStateException("connection dropped");
            }
            // Parses the start of "bytes=N-"; for example, "bytes=65536-" gives 65536, and the
            // reply is a 206 with Content-Range bytes 65536-199999/200000 carrying 134464 bytes.
            int from = Integer.parseInt(range.substring("bytes=".length(), range.indexOf('-')));
            exchange.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + (data.length - 1) + "/" + data.length);
            exchange.sendResponseHeaders(206, data.length - from);
            exchange.getResponseBody().write(data, from, data.length - from);
            exchange.close();
        });
        PDFileKey key = new PDFileKey("/pics/d.bin", "/pics/d.bin");
        // The key's content token ct9 is what puts the download on the /objects/ct/ct9/content
        // path.
        key.setContentToken("ct9");
        AtomicReference<Object> result = new AtomicReference<>();
        files.retrieveContent(key, content(result));
        File file = (File) CloudTestSetup.await(result);
        // Exactly two requests: the first with no range, the second resuming at byte 65536.
        assertEquals(Arrays.asList(null, "bytes=" + sent + "-"), ranges);
        assertArrayEquals(data, read(new FileInputStream(file)));
    }

    @Test
    public void aRefusedTokenIsRenewedAndTheDownloadRetriedAndAServiceErrorCodeNamesTheUploadError() throws Exception {
        final List<String> tokens = new ArrayList<>();
        cloud.server.server.createContext("/osg" + USER + "/objects/ct/ct5/content", exchange -> {
            synchronized (tokens) {
                tokens.add(exchange.getRequestHeaders().getFirst("Authorization"));
            }
            // Checked after the add, so only the first request gets the 401 with error code 1.
            boolean first = tokens.size() == 1;
            byte[] reply = (first ? "{\"errors\":[{\"code\":1,\"message\":\"expired\"}]}" : "content").getBytes("UTF-8");
            exchange.getResponseHeaders().set("Content-Type", first ? ShareTestSetup.OSG_TYPE : "text/plain");
            exchange.sendResponseHeaders(first ? 401 : 200, reply.length);
            exchange.getResponseBody().write(reply);
            exchange.close();
        });
        // The session renewal returns token-2, which the retried download must use.
        cloud.server.route("POST /latp/oauth2/sessions", 200, "application/json", "{\"access_token\":\"token-2\",\"lcid\":\""
                + CloudTestSetup.LCID + "\",\"refresh_token\":\"r2\",\"expires_in\":3600}");
        PDFileKey key = new PDFileKey("/a.txt", "/a.txt");
        key.setContentToken("ct5");
        AtomicReference<Object> result = new AtomicReference<>();
        files.retrieveContent(key, content(result));
        assertArrayEquals("content".getBytes("UTF-8"), read(new FileInputStream((File) CloudTestSetup.await(result))));
        // The Authorization headers show the refused token-1 followed by the renewed token-2.
        assertEquals(Arrays.asList("NWB token=\"token-1\" authVersion=\"1.0\"", "NWB token=\"token-2\" authVersion=\"1.0\""),
                tokens);

        cloud.server.route("POST /osg" + USER + "/content/query", 200, ShareTestSetup.OSG_TYPE, "{}");
        // A 409 with X-Error-Code 116 on the direct upload is expected to surface as
        // ERR_UPLOAD_IN_PROGRESS.
        cloud.server.route("POST /osg" + USER + "/objects", 409, ShareTestSetup.OSG_TYPE,
                "{\"errors\":[{\"code\":116,\"message\":\"parallel upload\"}]}").header("X-Error-Code", "116");
        result.set(null);
        files.create(files.createItem(file("small.bin", bytes(1000)), "application/octet-stream", 0), null, storage(result));
        assertEquals(CloudSDKException.ErrorCode.ERR_UPLOAD_IN_PROGRESS, ((PDStorageManagerException) outcome(result)).getCode());
    }
}
