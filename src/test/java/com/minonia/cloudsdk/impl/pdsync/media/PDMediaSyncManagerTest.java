/*
 * Tests the FILE sync manager: a SYNC run that goes through an Android sync request and fills the
 * local file table, and RESTORE runs that download the vault's files. setUp turns sync usage on
 * and OSG optimisation off, closes the statically kept storage controllers, and seeds the server
 * with a full sync listing three files under two folders. It then obtains the manager. awaitEnd
 * waits until the callback has recorded something and the manager has stopped synchronizing.
 */
package com.minonia.cloudsdk.impl.pdsync.media;

import static com.minonia.cloudsdk.impl.pdstorage.media.dv.sync.SyncTestSetup.REPO;
import static com.minonia.cloudsdk.impl.pdstorage.media.dv.sync.SyncTestSetup.storeFile;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.os.Environment;

import com.minonia.cloudsdk.api.CloudSDK;
import com.minonia.cloudsdk.api.EDataClassKey;
import com.minonia.cloudsdk.api.pdstorage.media.IPDMediaItem;
import com.minonia.cloudsdk.api.pdstorage.media.IPDMediaKey;
import com.minonia.cloudsdk.api.pdsync.EPDSyncProfile;
import com.minonia.cloudsdk.api.pdsync.EPDSyncResultCode;
import com.minonia.cloudsdk.api.pdsync.IPDSyncManager$IPDSyncCallback;
import com.minonia.cloudsdk.api.pdsync.PDSyncManagerException;
import com.minonia.cloudsdk.api.pdsync.SyncProgressInfo;
import com.minonia.cloudsdk.api.pdsync.media.PDMediaSyncParameter;
import com.minonia.cloudsdk.impl.PDStorageControllerFactory;
import com.minonia.cloudsdk.impl.configuration.CloudSDKConfigurationManager;
import com.minonia.cloudsdk.impl.pdstorage.media.dv.sync.SyncTestSetup;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class PDMediaSyncManagerTest {

    SyncTestSetup sync;
    PDMediaSyncManager manager;
    /**
     * The callback may add entries from another thread while the test reads the list, hence the
     * copy-on-write list.
     */
    final List<String> events = new CopyOnWriteArrayList<>();

    final IPDSyncManager$IPDSyncCallback<IPDMediaKey, IPDMediaItem<IPDMediaKey>> callback =
            new IPDSyncManager$IPDSyncCallback<IPDMediaKey, IPDMediaItem<IPDMediaKey>>() {
                public void onStart() {
                    events.add("start");
                }

                public void onProgress(IPDMediaItem<IPDMediaKey> item, SyncProgressInfo info) {
                }

                public void onItemError(IPDMediaItem<IPDMediaKey> item, PDSyncManagerException e) {
                    events.add("item error " + item.getName());
                }

                public void onEnd(EPDSyncResultCode result) {
                    events.add("end " + result);
                }

                public void onError(PDSyncManagerException e) {
                    events.add("error " + e.getCode());
                }
            };

    @Before
    public void setUp() throws Exception {
        sync = new SyncTestSetup();
        sync.cloud.sdk.getPreference().setSyncUsage(true);
        // With OSG optimisation off, the restore tests route only the repository's file content
        // downloads.
        sync.cloud.sdk.getPreference().setOSGOptimisation(false);
        // the storage controllers are kept statically: drop those an earlier CloudSDK built
        PDStorageControllerFactory.close();
        // Seeds version v1 with /Photos/a.jpg, /Photos/2019/b.jpg and /c.txt.
        sync.fullSync("v1", storeFile("/Photos/a.jpg", "image/jpeg") + storeFile("/Photos/2019/b.jpg", "image/jpeg")
                + storeFile("/c.txt", "text/plain"));
        manager = (PDMediaSyncManager) CloudSDK.getInstance().getPDSyncManager(null, EDataClassKey.FILE);
    }

    @After
    public void tearDown() throws Exception {
        sync.close();
    }

    /** Waits (idling the main looper) until the manager has ended its operation. */
    void awaitEnd() throws Exception {
        long end = System.currentTimeMillis() + 20000;
        // The same 20 s wait as the calendar test: it goes on while nothing is recorded or a sync
        // is still running.
        while ((events.isEmpty() || manager.isSynchronizing()) && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        assertTrue("still synchronizing: " + events, !manager.isSynchronizing());
    }

    @Test
    public void syncRunsTheVaultSyncIntoTheLocalDatabase() throws Exception {
        manager.synchronize(EPDSyncProfile.SYNC, null, callback);
        long end = System.currentTimeMillis() + 20000;
        ShadowContentResolver.Status status;
        // Polls the resolver's status until a sync request for the test account and authority has
        // been recorded; status stays null if none arrives within 20 s.
        while (((status = ShadowContentResolver.getStatus(sync.account, sync.authority)) == null || status.syncRequests == 0)
                && System.currentTimeMillis() < end) {
            Thread.sleep(10);
        }

        // Runs the requested sync by hand with the extras the request carried.
        sync.performSync(status.syncExtras);
        awaitEnd();

        assertEquals("[start, end OK]", events.toString());
        // Each row is "parentPath name", joined by "|"; the folders Photos and 2019 appear as rows
        // alongside the files.
        assertEquals("/ Photos|/ c.txt|/Photos 2019|/Photos a.jpg|/Photos/2019 b.jpg", sync.rows("file", "parentPath", "name"));
    }

    @Test
    public void restoreDownloadsTheFolderTreeToLocalFiles() throws Exception {
        // A first sync fills the local database, so the restore has the tree to download.
        sync.performSync(new Bundle());
        for (String path : new String[]{"/Photos/a.jpg", "/Photos/2019/b.jpg", "/c.txt"}) {
            // Each path gets its own content route, so the bytes written show which file was
            // fetched.
            sync.server.route("GET " + REPO + "/Default/file/content?path=" + path, 200, "application/octet-stream",
                    "data of " + path);
        }

        manager.synchronize(EPDSyncProfile.RESTORE, new PDMediaSyncParameter(false, false, false, null), callback);
        awaitEnd();

        assertEquals("[start, end OK]", events.toString());
        // where the DV download puts a file: the storage root, the download folder, the file's path
        String folder = Environment.getExternalStorageDirectory().getAbsolutePath() + new File(((CloudSDKConfigurationManager)
                sync.cloud.sdk.getConfigurationManager()).getApiConfigManager().getDownloadFolder()).getAbsolutePath();
        for (String path : new String[]{"/Photos/a.jpg", "/Photos/2019/b.jpg", "/c.txt"}) {
            // Each local file must hold "data of " followed by its own path.
            assertEquals("data of " + path, new String(Files.readAllBytes(new File(folder + path).toPath()), "UTF-8"));
        }
    }

    @Test
    public void restoreWithSyncOffDownloadsEachFileOnce() throws Exception {
        sync.performSync(new Bundle());
        // as after the app's sign-in: the sync controller hands downloads to the active one
        sync.cloud.sdk.getPreference().setSyncUsage(false);
        // One route serves every file's content.
        sync.server.route("GET " + REPO + "/Default/file/content", 200, "application/octet-stream", "data");

        manager.synchronize(EPDSyncProfile.RESTORE, new PDMediaSyncParameter(false, false, false, null), callback);
        awaitEnd();

        assertEquals("[start, end OK]", events.toString());
        int downloads = 0;
        for (String request : sync.server.requests) {
            // Counts requests by prefix, so each path's query string still matches.
            downloads += request.startsWith("GET " + REPO + "/Default/file/content") ? 1 : 0;
        }
        // Three files, one download each.
        assertEquals(3, downloads);
    }
}
