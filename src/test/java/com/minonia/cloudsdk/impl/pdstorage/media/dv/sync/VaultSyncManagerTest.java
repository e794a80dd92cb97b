/*
 * Runs vault syncs of the repository Default through the app's SyncService adapter and checks the
 * rows the VaultProvider then returns. Syncs are requested through VaultSyncManager, which
 * Robolectric only records, and SyncTestSetup.performSync then hands them to the adapter. The
 * tests cover a full sync, a folder deletion during a running sync, a full sync with an empty
 * answer, and delta syncs answered with 200, 412 and 205. Each test starts from the setUp full
 * sync answer, version v1, which some tests replace.
 */
package com.minonia.cloudsdk.impl.pdstorage.media.dv.sync;

import static com.minonia.cloudsdk.impl.pdstorage.media.dv.sync.SyncTestSetup.REPO;
import static com.minonia.cloudsdk.impl.pdstorage.media.dv.sync.SyncTestSetup.storeFile;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.SyncResult;
import android.os.Bundle;
import android.os.Looper;

import com.minonia.cloudsdk.api.EDataClassKey;
import com.minonia.cloudsdk.api.pdstorage.IPDStorageManager;
import com.minonia.cloudsdk.api.pdstorage.media.IPDFolderStorageManager;
import com.minonia.cloudsdk.impl.api.CloudSDKShareObjectImpl;
import com.minonia.cloudsdk.impl.pdstorage.media.PDFolderKey;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowContentResolver;

import java.lang.reflect.Proxy;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class VaultSyncManagerTest {

    SyncTestSetup sync;

    @Before
    public void setUp() throws Exception {
        sync = new SyncTestSetup();
        // The answer stores a file under /Photos, which has no storeFolder command, the folder
        // /Docs, and a file in /Docs.
        sync.fullSync("v1", storeFile("/Photos/a.jpg", "image/jpeg") + "<storeFolder><path>/Docs</path></storeFolder>"
                + storeFile("/Docs/b.txt", "text/plain"));
    }

    @After
    public void tearDown() throws Exception {
        sync.close();
    }

    @Test
    public void syncWritesRepositoryAndFileRowsThatTheProviderReturns() throws Exception {
        VaultSyncManager manager = CloudSDKShareObjectImpl.getInstance().getVaultSyncManager();
        // An array lets the anonymous listener write the result: -1 means no call, -2 a failure,
        // and anything else the synced count.
        final long[] synced = {-1};
        VaultSyncManager.OnVaultSyncListener listener = new VaultSyncManager.OnVaultSyncListener() {
            public void onSyncSucceed(long totalSynced, boolean toRefresh) {
                synced[0] = totalSynced;
            }

            public void onSyncFailed() {
                synced[0] = -2;
            }
        };
        manager.addOnVaultSyncedListener(listener);
        manager.setAccount(sync.account);
        // syncNow only requests the sync; the shadow resolver records its extras without running
        // it.
        assertTrue(manager.syncNow(null, VaultSyncManager.RequestSyncType.INITIAL));

        // The recorded extras go to the adapter as the system would send them.
        sync.performSync(ShadowContentResolver.getStatus(sync.account, sync.authority).syncExtras);

        assertTrue("synced " + synced[0], synced[0] > 0);
        // The row takes version v1 from the full sync's etag and storage_used 8 from the
        // repository listing's totalUsage.
        assertEquals("Default v1 DFN 8", sync.rows("repository", "name", "version", "repositorytype", "storage_used"));
        // /Photos gets a folder row at the root even though no storeFolder named it; folders have
        // file 0 and a null mimeType, while files have 1 and their Mime-Type.
        assertEquals("/ Docs 0 null|/ Photos 0 null|/Docs b.txt 1 text/plain|/Photos a.jpg 1 image/jpeg",
                sync.rows("file", "parentPath", "name", "file", "mimeType"));
    }

    /**
     * A folder deleted while a vault sync runs (the backup's) asks for another vault sync, which
     * waits for the running one to end off the main thread: the main thread stays free meanwhile.
     */
    @Test
    public void aFolderDeletedWhileASyncRunsLeavesTheMainThreadFree() throws Exception {
        VaultSyncManager manager = CloudSDKShareObjectImpl.getInstance().getVaultSyncManager();
        manager.setAccount(sync.account);
        assertTrue(manager.syncNow(null, VaultSyncManager.RequestSyncType.PULL_TO_REFRESH));
        // Deleting a folder is answered with success so that the deletion finishes while the sync
        // is still requested.
        sync.server.route("DELETE " + REPO + "/Default/folder", 200, SyncTestSetup.DV_SYNC, "");
        final CountDownLatch deleted = new CountDownLatch(1);
        IPDFolderStorageManager folders = (IPDFolderStorageManager) sync.cloud.sdk.getPDStorageManager(null,
                EDataClassKey.FOLDER);
        // A proxy implements the callback: only onEnd counts down the latch, and every other
        // method returns null.
        folders.expunge(new PDFolderKey("/Docs", "/Docs"), (IPDStorageManager.IPDStorageCallback) Proxy.newProxyInstance(
                getClass().getClassLoader(), new Class<?>[] {IPDStorageManager.IPDStorageCallback.class},
                (proxy, method, args) -> {
                    if ("onEnd".equals(method.getName())) {
                        deleted.countDown();
                    }
                    return null;
                }));
        assertTrue(deleted.await(20, TimeUnit.SECONDS));
        // A daemon timer cancels the running sync after 2 s; until then, a new vault sync has to
        // wait.
        new Timer(true).schedule(new TimerTask() {
            public void run() {
                // the running sync ends
                ContentResolver.cancelSync(sync.account, sync.authority);
            }
        }, 2000);

        // Idling must finish in under 1 s, well before the 2 s cancel, so the wait for the running
        // sync cannot be on the main thread.
        long start = System.currentTimeMillis();
        shadowOf(Looper.getMainLooper()).idle();
        long held = System.currentTimeMillis() - start;
        assertTrue("main thread held " + held + " ms", held < 1000);
        ShadowContentResolver.Status status = ShadowContentResolver.getStatus(sync.account, sync.authority);
        // Polls up to 100 times at 100 ms, 10 s in all, until the recorded extras carry the flag
        // as false; a missing flag reads as true.
        for (int i = 0; i < 100 && status.syncExtras.getBoolean("vault_sync_to_refresh_ui", true); i++) {
            Thread.sleep(100);
        }
        // the data change's sync is asked for once the running one ended
        assertFalse(status.syncExtras.getBoolean("vault_sync_to_refresh_ui", true));
        // Once the running sync was cancelled, the sync requested for the deletion is active.
        assertTrue(ContentResolver.isSyncActive(sync.account, sync.authority));
    }

    /** A file stored under a folder of the same sync leaves that folder's own row as it was stored. */
    @Test
    public void aFileUnderAStoredFolderKeepsTheFoldersVersionCreated() throws Exception {
        // Replaces the setUp answer with a folder that carries versionCreated and a file inside
        // it.
        sync.fullSync("v1", "<storeFolder><path>/Docs</path><versionCreated>2020-01-02T03:04:05Z</versionCreated>"
                + "</storeFolder>" + storeFile("/Docs/b.txt", "text/plain"));

        sync.performSync(new Bundle());

        // The folder row keeps the versionCreated it was stored with, as epoch milliseconds, after
        // its file is stored; the file has none.
        assertEquals("/ Docs 1577934245000|/Docs b.txt null", sync.rows("file", "parentPath", "name", "versionCreated"));
    }

    /** A full sync answered without commands leaves the repository row and ends the sync as done. */
    @Test
    public void aFullSyncWithoutCommandsKeepsTheRepository() throws Exception {
        // The full sync body is empty, so it has no commands to apply.
        sync.server.route("GET " + REPO + "/Default/fullsync", 200, SyncTestSetup.DV_SYNC, "");

        SyncResult result = sync.performSync(new Bundle());

        // An empty answer does not count as a database error.
        assertFalse(result.databaseError);
        // The repository row is still written.
        assertEquals("Default DFN", sync.rows("repository", "name", "repositorytype"));
    }

    @Test
    public void deltaSyncAppliesCommands412KeepsTheRowsAnd205FallsBackToFullSync() throws Exception {
        // The same Bundle is passed to every sync, so each delta starts from the state the
        // previous sync left.
        Bundle extras = new Bundle();
        // The first sync is a full sync that stores version v1.
        sync.performSync(extras);
        // The delta stores c.txt in /Docs and deletes /Photos with its file.
        sync.changes(200, "v2", storeFile("/Docs/c.txt", "text/plain") + "<delete><path>/Photos</path></delete>");

        sync.performSync(extras);

        // The delta asks for changes since v1, the version the full sync stored.
        assertTrue(sync.server.requests.contains("GET " + REPO + "/Default/changes?version=v1"));
        assertEquals("/ Docs|/Docs b.txt|/Docs c.txt", sync.rows("file", "parentPath", "name"));
        // A 200 delta stores its etag, v2, as the new version.
        assertEquals("Default v2", sync.rows("repository", "name", "version"));

        sync.changes(412, "v9", null);
        // A 412 answer without a body applies nothing: no inserts, deletes or updates are counted.
        SyncResult result = sync.performSync(extras);

        assertEquals(0, result.stats.numInserts + result.stats.numDeletes + result.stats.numUpdates);
        assertEquals("/ Docs|/Docs b.txt|/Docs c.txt", sync.rows("file", "parentPath", "name"));
        // Its etag v9 is not stored, so the version stays v2.
        assertEquals("Default v2", sync.rows("repository", "name", "version"));

        sync.changes(205, "v9", null);
        // A 205 answer makes the sync fall back to this full sync, whose version is v3.
        sync.fullSync("v3", storeFile("/New/x.jpg", "image/jpeg"));
        sync.performSync(extras);

        // The full sync replaces all earlier rows: /Docs and its files are gone and only /New and
        // x.jpg remain.
        assertEquals("/ New|/New x.jpg", sync.rows("file", "parentPath", "name"));
        assertEquals("Default v3", sync.rows("repository", "name", "version"));
    }
}
