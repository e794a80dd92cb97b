/*
 * Tests the cloud fallback end to end against a loopback HTTP server from CloudTestSetup. One
 * simulated phone uploads a photo and an SMS through a ServiceWrapper bound to the "cloud"
 * endpoint. A second phone then loads the cloud inventory and restores from it. listUploads turns
 * the recorded multipart upload requests into a folder listing and routes each upload's content
 * for download, so the restore phase can run only after the upload phase has finished.
 * awaitTransfer ends each phase, and a second test checks that a missing backup yields no
 * inventory and a reported error.
 */
package com.minonia.mct.sdk.content.transfer.utilities;

import android.content.Context;
import android.os.Environment;

import com.minonia.cloudsdk.CloudTestSetup;
import com.minonia.mct.sdk.Mct;
import com.minonia.mct.sdk.MctTestSetup;
import com.minonia.mct.sdk.interfaces.RemoteStorageManager;
import com.minonia.mct.sdk.transfer.dv.DvRemoteStorageManager;
import com.minonia.p2p.containers.Item;

import org.apache.commons.io.FileUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * Cloud fallback: the old phone uploads its content to the vault (a loopback DV), the new phone
 * loads the cloud inventory and restores from it.
 */
@RunWith(RobolectricTestRunner.class)
public class TransferHandlerTest {

    /**
     * A fresh signed-in cloud for each test: setUp creates it and tearDown closes it, so routes
     * and recorded requests never carry over between tests.
     */
    CloudTestSetup cloud;

    @Before
    public void setUp() throws Exception {
        cloud = new CloudTestSetup();
        cloud.signIn();
    }

    @After
    public void tearDown() throws Exception {
        cloud.close();
    }

    /**
     * Blocks until the wrapper's transfer handler no longer holds a worker, which is how each
     * phase waits for its transfer to end; MctTestSetup.waitFor does the polling.
     */
    static void awaitTransfer(final ServiceWrapper phone) throws Exception {
        MctTestSetup.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return phone.transferHandler.worker == null;
            }
        });
    }

    /** The vault's listing of every uploaded file, each with its content at /content/<n>. */
    String listUploads() {
        // Captures a name element followed, after only whitespace, by a parentPath element in an
        // upload's metadata part; the lazy groups stop at the first closing tag.
        Pattern name = Pattern.compile("<name>(.*?)</name>\\s*<parentPath>(.*?)</parentPath>");
        StringBuilder files = new StringBuilder();
        int n = 0;
        // Walks the recorded requests by index, so requests and requestBodies must be parallel
        // lists of the same length.
        for (int i = 0; i < cloud.server.requests.size(); i++) {
            String body = cloud.server.requestBodies.get(i);
            Matcher m = name.matcher(body);
            // Only POSTs under /dv/ whose body carries a name and parentPath count as uploads; any
            // other request is skipped.
            if (!cloud.server.requests.get(i).startsWith("POST /dv/") || !m.find()) {
                continue;
            }
            // The body's first line is the multipart boundary, so splitting on it gives an empty
            // part 0, the metadata in part 1 and the file in part 2.
            String[] parts = body.split(body.substring(0, body.indexOf("\r\n")));
            // File bytes start after the blank line that ends the part headers (+4 skips CRLF
            // CRLF) and stop two characters short of the part's end, dropping the CRLF before the
            // next boundary; e.g. "\r\nContent-Type: x\r\n\r\nabc\r\n" yields "abc".
            String content = parts[2].substring(parts[2].indexOf("\r\n\r\n") + 4, parts[2].length() - 2);
            // Makes the nth upload downloadable at /content/n, so the restoring phone can fetch it
            // through the link written below.
            cloud.server.route("GET /content/" + n, 200, "application/octet-stream", content);
            // n is incremented only in the href, after the route above used it, so each route and
            // its link share the same index.
            files.append("<file><name>").append(m.group(1)).append("</name><parentPath>").append(m.group(2))
                    .append("</parentPath><size>").append(content.length()).append("</size><link rel=\"content\" href=\"")
                    .append(cloud.server.url("/content/" + n++)).append("\"/></file>");
        }
        // totalCount is the number of uploads found; with none it is 0 and the folder is empty.
        return "<folder xmlns=\"http://dv.bridato.com/ns/1.0\" totalCount=\"" + n + "\">" + files + "</folder>";
    }

    @Test
    public void oldPhoneUploadsToTheCloudAndNewPhoneRestoresFromIt() throws Exception {
        MctTestSetup oldPhone = new MctTestSetup();
        File photo = oldPhone.addFile("DCIM/a.jpg", "jpeg bytes", true);
        oldPhone.addSms("+15550001", "hello", 1, 1000L);
        // The DV storage manager is registered under the key "cloud", the same name later passed
        // to setRemoteEndpoint and loadInventory.
        Map<String, RemoteStorageManager> storage = Collections.<String, RemoteStorageManager>singletonMap("cloud", new DvRemoteStorageManager());
        Mct mct = oldPhone.configure(storage);
        // Builds the local inventory first, so the upload has content to send.
        mct.loadInventory("p2p", new MctTestSetup.Progress());
        // Each upload POST to the repository gets a 200 with a one-file XML reply.
        cloud.server.route("POST /dv/user/" + CloudTestSetup.LCID + "/repository/", 200, "application/xml",
                "<files xmlns=\"http://dv.bridato.com/ns/1.0\"><file><name>f</name><link rel=\"file\" href=\"/f\"/></file></files>");

        ServiceWrapper upload = new ServiceWrapper(oldPhone.app);
        upload.binder.setRemoteEndpoint("cloud", "", 0, false);
        // Starts the upload; the only difference from the restore call below is the first boolean,
        // false here and true there.
        upload.binder.requestProgress(new File(oldPhone.app.getCacheDir(), "sync").getAbsolutePath(),
                "com.minonia.p2p.TRANSFER_PROGRESS", "com.minonia.p2p.CANCEL_RESTORE", 5120, false, false);
        awaitTransfer(upload);
        // Must run after the upload finished, since it reads the requests recorded during it.
        String listing = listUploads();
        // The photo, the SMS export, the inventory and the settings must each appear, with
        // sms.sync.json and inventory.txt at the root.
        for (String file : new String[] {"<name>a.jpg</name>", "<name>sms.sync.json</name><parentPath>/</parentPath>",
                "<name>inventory.txt</name><parentPath>/</parentPath>", "<name>settings.txt</name>"}) {
            assertTrue(listing, listing.contains(file));
        }
        // The first Authorization header the server saw carries the signed-in token.
        assertTrue(cloud.server.headers.getFirst("Authorization").contains(CloudTestSetup.TOKEN));

        MctTestSetup newPhone = new MctTestSetup();
        Context phone = newPhone.otherPhone("newphone");
        mct = newPhone.configure(phone, storage);
        // without a backup in the cloud there is no inventory
        assertNull(mct.loadInventory("cloud", new MctTestSetup.Progress()));
        // Only now is the repository listing served, so the next load finds the backup that the
        // assertNull above did not.
        cloud.server.route("GET /dv/user/" + CloudTestSetup.LCID + "/repository/", 200, "application/xml", listing);
        mct.loadInventory("cloud", new MctTestSetup.Progress());
        Map<String, List<Item>> pending = mct.getPendingItemsByType();
        // The pending photo keeps the old phone's absolute path, which the restore below reuses
        // under its download folder.
        assertEquals(photo.getAbsolutePath(), pending.get("photos.sync").get(0).getPath());
        assertTrue(mct.getPendingItems().containsKey("sms.sync"));

        ServiceWrapper restore = new ServiceWrapper(phone);
        restore.binder.setRemoteEndpoint("cloud", "", 0, false);
        restore.binder.requestProgress(new File(phone.getCacheDir(), "sync").getAbsolutePath(),
                "com.minonia.p2p.TRANSFER_PROGRESS", "com.minonia.p2p.CANCEL_RESTORE", 5120, true, false);
        awaitTransfer(restore);
        // Restored files land under external storage in the "Mobile Content Transfer" folder,
        // followed by the file's original absolute path.
        File downloaded = new File(Environment.getExternalStorageDirectory(), "Mobile Content Transfer" + photo.getAbsolutePath());
        assertEquals("jpeg bytes", FileUtils.readFileToString(downloaded, "UTF-8"));
        // The SMS is written back into the new phone's SMS provider as one row with the original
        // body.
        List<Map<String, String>> sms = newPhone.rows("content://sms");
        assertEquals(1, sms.size());
        assertEquals("hello", sms.get(0).get("body"));
    }

    @Test
    public void newPhoneIsToldWhyThereIsNoCloudInventory() throws Exception {
        // No repository route is set, so the inventory download fails.
        Mct mct = new MctTestSetup().configure(Collections.<String, RemoteStorageManager>singletonMap("cloud", new DvRemoteStorageManager()));
        MctTestSetup.Progress progress = new MctTestSetup.Progress();
        // without a backup in the cloud there is no inventory, and the failed download is reported
        assertNull(mct.loadInventory("cloud", progress));
        // The failure reaches the progress listener as at least one error, not only as a null
        // result.
        assertFalse(progress.errors.isEmpty());
    }
}
