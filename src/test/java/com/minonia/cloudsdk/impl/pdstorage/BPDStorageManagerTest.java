/*
 * Covers the storage managers against DV on the loopback server: reading storage usage, canceling
 * a download partway and pausing an upload. Transfers run in the background, so each test has its
 * callbacks store an outcome in an AtomicReference and polls until a final one appears. The
 * managers come from StoreTestSetup.manager, which registers them so that close waits for their
 * pending operations before shutting the SDK down.
 */
package com.minonia.cloudsdk.impl.pdstorage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import com.minonia.cloudsdk.api.EDataClassKey;
import com.minonia.cloudsdk.api.IPDOperation;
import com.minonia.cloudsdk.api.pdstorage.IPDStorageManager;
import com.minonia.cloudsdk.api.pdstorage.PDStorageManagerException;
import com.minonia.cloudsdk.api.pdstorage.StorageInfo;
import com.minonia.cloudsdk.api.pdstorage.StorageProgressInfo;
import com.minonia.cloudsdk.api.pdstorage.media.IPDFileItem;
import com.minonia.cloudsdk.api.pdstorage.media.IPDFileKey;
import com.minonia.cloudsdk.api.pdstorage.media.IPDFileStorageManager;
import com.minonia.cloudsdk.impl.pdstorage.media.PDFileKey;
import com.minonia.cloudsdk.impl.pdstorage.media.PDFolderKey;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicReference;
import java.util.stream.Stream;

@RunWith(RobolectricTestRunner.class)
public class BPDStorageManagerTest {

    StoreTestSetup store;
    IPDFileStorageManager files;

    @Before
    public void setUp() throws Exception {
        store = new StoreTestSetup();
        files = store.manager(EDataClassKey.FILE);
    }

    @After
    public void tearDown() throws Exception {
        store.close();
    }

    /** The storage usage is read from DV for the signed-in user, then also given from the cache. */
    @Test
    public void storageUsage() throws Exception {
        // The usage call goes through the REPOSITORY manager, while the FILE manager in the field
        // serves the transfer tests.
        IPDStorageManager<?, ?, ?, ?> repositories = store.manager(EDataClassKey.REPOSITORY);
        AtomicReference<Object> result = new AtomicReference<>();
        repositories.getInfo(info(result));
        StorageInfo info = StoreTestSetup.await(result);

        // The numbers come from the usage route that StoreTestSetup installs: total 100 maps to
        // getTotal, and allowed 100000000 maps to getAvailable.
        assertEquals(100, info.getTotal());
        assertEquals(100000000, info.getAvailable());
        assertEquals(1, info.getNbItems());
        // The last request must be the usage GET for the signed-in user, and the Authorization
        // header must carry the token from sign-in.
        assertEquals("GET /dv/user/" + store.user + "/usage", store.requests().get(store.requests().size() - 1));
        assertEquals("NWB token=\"token-1\" authVersion=\"1.0\"", store.cloud.server.headers.getFirst("Authorization"));

        // The second call reads cached.get() right away with no await, so it only passes if the
        // info is given synchronously from the cache.
        AtomicReference<Object> cached = new AtomicReference<>();
        repositories.getInfo(info(cached));
        assertEquals(100000000, ((StorageInfo) cached.get()).getAvailable());
    }

    /** A download canceled while it runs ends in an error and leaves no file behind. */
    @Test
    public void cancelDownload() throws Exception {
        // One megabyte of 'x' makes the download long enough to produce progress callbacks before
        // it ends.
        char[] big = new char[1024 * 1024];
        Arrays.fill(big, 'x');
        store.cloud.server.route("GET /dv/content/big", 200, "application/octet-stream", new String(big));
        final AtomicReference<Object> result = new AtomicReference<>();
        files.retrieveContent(new PDFileKey("/big.bin", store.cloud.server.url("/dv/content/big")),
                new IPDFileStorageManager.IPDStorageContentCallback() {
                    public void onStart(String operationId, IPDFileKey key) {
                    }

                    public void onProgress(String operationId, IPDFileKey key, StorageProgressInfo progress) {
                        // Cancels once, on the first progress with bytes moved. The "canceled"
                        // marker stops later progress calls from canceling again, and the wait
                        // loop does not count it as a final outcome.
                        if (progress.getTransferred() > 0 && result.get() == null) {
                            result.set("canceled");
                            files.cancel(operationId);
                        }
                    }

                    public void onEnd(String operationId, IPDFileKey key, File file) {
                        result.set(file);
                    }

                    public void onError(String operationId, IPDFileKey key, PDStorageManagerException e) {
                        result.set(e);
                    }
                });
        // Waits for a final outcome, either an exception or a File; the String marker does not end
        // the loop.
        while (!(result.get() instanceof Exception || result.get() instanceof File)) {
            Thread.sleep(10);
        }
        // The message shows what result held if it is not the expected error.
        assertTrue(String.valueOf(result.get()), result.get() instanceof PDStorageManagerException);
        assertTrue(files.getPendingOperations().isEmpty());
        // Walks the external storage directory to check that no partial big.bin was left behind.
        try (Stream<Path> left = Files.walk(Environment.getExternalStorageDirectory().toPath())) {
            assertFalse(left.anyMatch(path -> path.endsWith("big.bin")));
        }
    }

    /**
     * Pausing a DV upload keeps nothing to resume from: the upload stops with an error, the
     * operation is dropped and resuming it is refused.
     */
    @Test
    public void pausedUploadCannotBeResumed() throws Exception {
        // 200 KB of zeros, so the upload reports progress before it finishes.
        File local = new File(RuntimeEnvironment.getApplication().getFilesDir(), "big.bin");
        try (FileOutputStream out = new FileOutputStream(local)) {
            out.write(new byte[200 * 1024]);
        }
        final AtomicReference<Object> result = new AtomicReference<>();
        // The upload's events are caught by an observer registered on the manager.
        files.registerObserver(new IPDStorageManager.IPDStorageCallback<IPDFileKey, IPDFileItem>() {
            public void onStart(String operationId, IPDFileKey key) {
            }

            public void onProgress(String operationId, IPDFileKey key, StorageProgressInfo progress) {
                // compareAndSet stores the operation id only on the first progress, so pause is
                // called once. If pause itself fails, its exception goes into result instead.
                if (progress.getTransferred() > 0 && result.compareAndSet(null, operationId)) {
                    try {
                        files.pause(operationId);
                    } catch (PDStorageManagerException e) {
                        result.set(e);
                    }
                }
            }

            public void onEnd(String operationId, IPDFileItem item) {
                result.set(item);
            }

            public void onError(String operationId, IPDFileKey key, PDStorageManagerException e) {
                result.set(e);
            }
        });
        // Uploads into the root folder. The returned id is the one the pending-operation check and
        // resume refer to below.
        String operationId = files.create(files.createItem(local, "application/octet-stream", 0),
                new PDFolderKey("/", "/"), null);
        // Keeps waiting while result is empty or still holds the operation id string set at pause.
        while (result.get() == null || result.get() instanceof String) {
            Thread.sleep(10);
        }
        assertTrue(String.valueOf(result.get()), result.get() instanceof PDStorageManagerException);
        // The paused upload must no longer be among the pending operations.
        for (IPDOperation operation : files.getPendingOperations()) {
            assertFalse(operationId.equals(operation.getId()));
        }

        // resume must return null for the dropped operation. The fresh reference given to its
        // callback is never examined.
        assertNull(files.resume(operationId, resume(new AtomicReference<Object>())));
    }

    private IPDStorageManager.IPDStorageInfoCallback info(final AtomicReference<Object> result) {
        return new IPDStorageManager.IPDStorageInfoCallback() {
            public void onEnd(StorageInfo storageInfo) {
                result.compareAndSet(null, storageInfo);
            }

            public void onError(PDStorageManagerException e) {
                result.compareAndSet(null, e);
            }
        };
    }

    private IPDStorageManager.IPDStorageResumeCallback<IPDFileKey, IPDFileItem> resume(final AtomicReference<Object> result) {
        return new IPDStorageManager.IPDStorageResumeCallback<IPDFileKey, IPDFileItem>() {
            public void onStart(String operationId, IPDOperation operation, IPDFileKey key) {
            }

            public void onProgress(String operationId, IPDOperation operation, IPDFileKey key, StorageProgressInfo progress) {
            }

            public void onEnd(String operationId, IPDOperation operation, IPDFileItem item, File file) {
                result.compareAndSet(null, item);
            }

            public void onError(String operationId, IPDOperation operation, IPDFileKey key, PDStorageManagerException e) {
                result.compareAndSet(null, e);
            }
        };
    }
}
