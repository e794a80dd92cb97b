package com.minonia.cloudsdk.impl.pdstorage;

import android.content.ContentValues;

import com.minonia.cloudsdk.CloudTestSetup;
import com.minonia.cloudsdk.api.EDataClassKey;
import com.minonia.cloudsdk.api.EPDStatus;
import com.minonia.cloudsdk.api.IPDItem;
import com.minonia.cloudsdk.api.IPDKey;
import com.minonia.cloudsdk.api.IPage;
import com.minonia.cloudsdk.api.IPaginatedList;
import com.minonia.cloudsdk.api.pdbrowsable.IPDBrowsableManager;
import com.minonia.cloudsdk.api.pdbrowsable.PDBrowsableManagerException;
import com.minonia.cloudsdk.api.pdstorage.IPDStorageManager;
import com.minonia.cloudsdk.api.pdstorage.PDStorageManagerException;
import com.minonia.cloudsdk.api.pdstorage.StorageProgressInfo;
import com.minonia.cloudsdk.impl.api.CloudSDKShareObjectImpl;
import com.minonia.cloudsdk.impl.configuration.CloudSDKConfigurationManager;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Test helper (not a test) for the storage tests: a CloudSDK signed in against the loopback server
 * of {@link CloudTestSetup} (service addresses /dv/, /dvext/, /osg/, /media/ ...), its storage
 * managers, rows of its vault cache, and callbacks that hand their outcome (the item, list or
 * exception) to {@link #await}.
 */
public class StoreTestSetup {

    /** The DV type of the answers. */
    public static final String DV = "application/vnd.bridato.dv-1.11+xml";
    public static final String NS = " xmlns=\"http://dv.bridato.com/ns/1.0\"";

    public final CloudTestSetup cloud;
    /** The signed-in user's id, as it appears in /user/{id}/ paths. */
    public final String user = CloudTestSetup.LCID;
    /** Events of the last callbacks made here ("start", "progress", ...), in order. */
    public final List<String> events = new ArrayList<>();
    private final List<IPDStorageManager<?, ?, ?, ?>> managers = new ArrayList<>();

    /** Signs in, with DV transfers chosen (the object store optimisation off). */
    public StoreTestSetup() throws Exception {
        cloud = new CloudTestSetup();
        // the service addresses end with "/", as the storage code joins paths to them
        StringBuilder services = new StringBuilder("<service name=\"atp\">" + cloud.server.url("/latp") + "</service>");
        for (String service : new String[] {"dv", "dvext", "osg", "cs", "mm", "media", "msg"}) {
            services.append("<service name=\"").append(service).append("\">").append(cloud.server.url("/" + service + "/"))
                    .append("</service>");
        }
        cloud.server.route("GET /config/acme", 200, "application/xml", "<sncConfig version=\"1\"><handsetConfig>"
                + cloud.server.url("/config/client") + "</handsetConfig><services>" + services + "</services></sncConfig>");
        try {
            cloud.signIn();
        } catch (Exception e) {
            cloud.close();
            throw e;
        }
        cloud.sdk.getPreference().setOSGOptimisation(false);
        route("GET /dv/user/" + user + "/usage", 200, "<usage" + NS + "><total>100</total><allowed>100000000</allowed>"
                + "<notificationThreshold>0.9</notificationThreshold><link>x</link></usage>");
    }

    @SuppressWarnings("unchecked")
    public <M> M manager(EDataClassKey dataClass) throws Exception {
        IPDStorageManager<?, ?, ?, ?> manager = cloud.sdk.getPDStorageManager(null, dataClass);
        managers.add(manager);
        return (M) manager;
    }

    /** The default repository's name, which DV paths carry. */
    public String repository() {
        return ((CloudSDKConfigurationManager) cloud.sdk.getConfigurationManager()).getApiConfigManager()
                .getDefaultRepoName();
    }

    public void route(String methodAndPath, int status, String body) {
        cloud.server.route(methodAndPath, status, DV, body);
    }

    /**
     * Writes a row of the vault cache as the vault sync does: a file (with size and MIME type) or,
     * when mimeType is null, a folder.
     */
    public void vaultRow(String parentPath, String name, long size, String mimeType) {
        ContentValues row = new ContentValues();
        row.put("repository", repository());
        row.put("parentPath", parentPath);
        row.put("name", name);
        row.put("file", mimeType != null ? 1 : 0);
        row.put("size", size);
        row.put("mimeType", mimeType);
        row.put("contentToken", mimeType != null ? "ct-" + name : null);
        CloudSDKShareObjectImpl.getInstance().getVaultDatabase().getWritableDatabase().insertOrThrow("file", null, row);
    }

    /** Waits for the outcome a callback put in result; an exception is thrown. */
    @SuppressWarnings("unchecked")
    public static <T> T await(AtomicReference<Object> result) throws Exception {
        return (T) CloudTestSetup.await(result);
    }

    /** The requests the server got, as "METHOD uri". */
    public List<String> requests() {
        return cloud.server.requests;
    }

    /** The body of the first request starting with methodAndUri. */
    public String body(String methodAndUri) {
        for (int i = 0; i < cloud.server.requests.size(); i++) {
            if (cloud.server.requests.get(i).startsWith(methodAndUri)) {
                return cloud.server.requestBodies.get(i);
            }
        }
        throw new AssertionError("no request " + methodAndUri + " in " + cloud.server.requests);
    }

    public <K extends IPDKey, T extends IPDItem<K>> IPDStorageManager.IPDStorageCallback<K, T> storage(
            final AtomicReference<Object> result) {
        return new IPDStorageManager.IPDStorageCallback<K, T>() {
            public void onStart(String operationId, K key) {
                events.add("start");
            }

            public void onProgress(String operationId, K key, StorageProgressInfo progressInfo) {
                events.add("progress " + progressInfo.getTransferred());
            }

            public void onEnd(String operationId, T item) {
                result.compareAndSet(null, item == null ? "null item" : item);
            }

            public void onError(String operationId, K key, PDStorageManagerException e) {
                result.compareAndSet(null, e);
            }
        };
    }

    public <K extends IPDKey, T extends IPDItem<K>> IPDBrowsableManager.IPDBrowsableCallback<K, T> browse(
            AtomicReference<Object> result) {
        return new BrowseCallback<K, T>(result);
    }

    /** A browsable callback putting the list or the exception into its result. */
    public static class BrowseCallback<K extends IPDKey, T extends IPDItem<K>>
            implements IPDBrowsableManager.IPDBrowsableCallback<K, T> {
        final AtomicReference<Object> result;

        public BrowseCallback(AtomicReference<Object> result) {
            this.result = result;
        }

        public void onStart(String operationId, K key) {
        }

        public void onProgress(String operationId, K key, int total, int pages, IPage page) {
        }

        public void onProgressItem(String operationId, T item, int index, EPDStatus status) {
        }

        public void onEnd(String operationId, K key, IPaginatedList list) {
            result.compareAndSet(null, list);
        }

        public void onError(String operationId, K key, PDBrowsableManagerException e) {
            result.compareAndSet(null, e);
        }
    }

    /** The items of a list's current page. */
    @SuppressWarnings("unchecked")
    public static <T> List<T> items(IPaginatedList list) {
        return (List<T>) list.getCurrentPage().getItems().iterator();
    }

    /** Lets the operations still running finish (up to 10 s), then closes the CloudSDK. */
    public void close() throws Exception {
        long end = System.currentTimeMillis() + 10000;
        for (IPDStorageManager<?, ?, ?, ?> manager : managers) {
            while (!manager.getPendingOperations().isEmpty() && System.currentTimeMillis() < end) {
                Thread.sleep(10);
            }
        }
        cloud.close();
    }
}
