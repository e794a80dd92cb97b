/*
 * Checks that the repository storage manager consults the user's repository list before creating
 * or deleting a repository. It creates a repository only when no repository of that name is
 * listed, and deletes one only when it is listed. The setup lists one existing repository,
 * Default, and the test reads the requests the server recorded to see which calls were sent.
 */
package com.minonia.cloudsdk.impl.pdstorage.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.minonia.cloudsdk.api.EDataClassKey;
import com.minonia.cloudsdk.api.pdstorage.media.IPDRepositoryStorageManager;
import com.minonia.cloudsdk.impl.pdstorage.StoreTestSetup;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class PDRepositoryStorageManagerTest {

    StoreTestSetup store;
    IPDRepositoryStorageManager repositories;
    String path;

    @Before
    public void setUp() throws Exception {
        store = new StoreTestSetup();
        repositories = store.manager(EDataClassKey.REPOSITORY);
        path = "/dv/user/" + store.user + "/repository";
        // Every create and delete in the test reads this list, so Default counts as existing and
        // any other name does not.
        store.route("GET " + path, 200, "<repositories" + StoreTestSetup.NS + "><repository><name>Default</name>"
                + "<type>DFN</type></repository></repositories>");
    }

    @After
    public void tearDown() throws Exception {
        store.close();
    }

    /**
     * A repository is created only when the user has none of that name; one is deleted only when
     * it exists.
     */
    @Test
    public void createAndDeleteRepositories() throws Exception {
        store.route("POST " + path, 201, "<repository" + StoreTestSetup.NS + "><name>Tablet</name></repository>");
        AtomicReference<Object> result = new AtomicReference<>();
        // The property map is sent as a named attribute, devicetype, holding the value TABLET.
        repositories.create(repositories.createItem("Tablet", Collections.singletonMap("devicetype", "TABLET")), null,
                store.storage(result));
        assertEquals("Tablet", ((PDRepositoryItem) StoreTestSetup.await(result)).getKey().getName());
        String body = store.body("POST " + path);
        assertTrue(body, body.contains("<name>Tablet</name>") && body.contains("name=\"devicetype\"")
                && body.contains(">TABLET<"));

        // Clearing the record leaves only the requests of the next create to check.
        store.cloud.server.requests.clear();
        result.set(null);
        repositories.create(repositories.createItem("Default"), null, store.storage(result));
        StoreTestSetup.await(result);
        // Creating Default sends only the listing GET and no POST, because Default is already
        // listed.
        assertEquals("[GET " + path + "]", store.requests().toString());

        store.route("DELETE " + path, 200, "");
        result.set(null);
        // Default is listed, so a DELETE is sent for it.
        repositories.expunge(new PDRepositoryKey("Default"), store.storage(result));
        StoreTestSetup.await(result);
        result.set(null);
        // Other is not listed: the call still reports an outcome, but no DELETE is sent.
        repositories.expunge(new PDRepositoryKey("Other"), store.storage(result));
        StoreTestSetup.await(result);
        assertTrue(store.requests().toString(), store.requests().contains("DELETE " + path + "/Default"));
        assertFalse(store.requests().toString(), store.requests().contains("DELETE " + path + "/Other"));
    }
}
