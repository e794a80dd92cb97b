/*
 * Runs the SDK's inventory load under Robolectric against providers and files seeded through
 * MctTestSetup, then checks what it lists. Each test seeds one MctTestSetup, configures Mct with
 * no extra storage managers and calls loadInventory for "p2p". getPendingItems is expected to hold
 * one Item per record category, with a count and a file of the extracted records, while
 * getPendingItemsByType holds one Item per file. The second test reloads on the same setup after
 * changing the files, so it checks what a later load keeps from an earlier one.
 */
package com.minonia.mct.sdk;

import com.minonia.mct.sdk.interfaces.RemoteStorageManager;
import com.minonia.mct.sdk.content.transfer.db.DB;
import com.minonia.p2p.containers.Item;
import com.minonia.p2p.containers.ItemCollection;

import org.apache.commons.io.FileUtils;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class MctTest {

    @Test
    public void loadInventoryExtractsContactsMessagesCallsPhotosAndDocumentsIntoTheDb() throws Exception {
        MctTestSetup setup = new MctTestSetup();
        setup.addContact("Ann Smith", "+15550001");
        setup.addContact("Bob Jones", "+15550002");
        setup.addSms("+15550001", "hello", 1, 1000L);
        setup.addSms("+15550002", "see you", 2, 2000L);
        setup.addCall("+15550001", 2, 3000L, 42);
        File photo = setup.addFile("DCIM/a.jpg", "jpeg", true);
        // The upper-case extension is expected to count as a document, while the .txt file added
        // next is expected to be left out, so document.sync ends up with one item.
        File doc = setup.addFile("Documents/report.PDF", "pdf", false);
        setup.addFile("Documents/notes.txt", "text", false);
        Mct mct = setup.configure(Collections.<String, RemoteStorageManager>emptyMap());

        MctTestSetup.Progress progress = new MctTestSetup.Progress();
        mct.loadInventory("p2p", progress);

        assertEquals(100, mct.getStatus());
        // Each completed category is recorded as label=count, so the two messages count towards
        // sms.sync=2 regardless of their type value.
        assertTrue(progress.completed.toString(), progress.completed.containsAll(java.util.Arrays.asList(
                "contacts.sync=2", "sms.sync=2", "calllogs.sync=1", "photos.sync=1", "document.sync=1")));
        Map<String, Item> standard = mct.getPendingItems();
        assertEquals(2, standard.get("contacts.sync").getCount());
        // The contacts Item's path names a file holding the text of both seeded contacts, read
        // here as UTF-8.
        String cards = FileUtils.readFileToString(new File(standard.get("contacts.sync").getPath()), "UTF-8");
        assertTrue(cards, cards.contains("Ann Smith") && cards.contains("+15550002"));
        assertEquals(2, standard.get("sms.sync").getCount());
        assertTrue(FileUtils.readFileToString(new File(standard.get("sms.sync").getPath()), "UTF-8").contains("see you"));
        assertEquals(1, standard.get("calllogs.sync").getCount());
        Map<String, List<Item>> files = mct.getPendingItemsByType();
        assertEquals(photo.getAbsolutePath(), files.get("photos.sync").get(0).getPath());
        assertEquals(1, files.get("document.sync").size());
        assertEquals(doc.getAbsolutePath(), files.get("document.sync").get(0).getPath());
    }

    @Test
    public void excludedCategoriesAreLeftOutAndAReloadKeepsOneRowPerExistingFile() throws Exception {
        MctTestSetup setup = new MctTestSetup();
        setup.addSms("+15550001", "hello", 1, 1000L);
        File a = setup.addFile("DCIM/a.jpg", "a", true);
        File b = setup.addFile("DCIM/b.jpg", "b", true);
        // Excluding messages.sync is expected to drop the sms.sync entry, so the exclusion name
        // and the listed label differ.
        setup.excluded.add("messages.sync");
        Mct mct = setup.configure(Collections.<String, RemoteStorageManager>emptyMap());
        mct.loadInventory("p2p", new MctTestSetup.Progress());
        assertTrue(mct.getPendingItems().keySet().toString(), !mct.getPendingItems().containsKey("sms.sync"));
        assertEquals(2, mct.getPendingItemsByType().get("photos.sync").size());

        assertTrue(b.delete());
        File c = setup.addFile("DCIM/c.jpg", "c", true);
        mct.loadInventory("p2p", new MctTestSetup.Progress());
        List<String> paths = new java.util.ArrayList<>();
        for (Item item : mct.getPendingItemsByType().get("photos.sync")) {
            paths.add(item.getPath());
        }
        // Sorted because the test checks which files remain, not their order: a is kept once, b is
        // pruned after its deletion and c is added.
        Collections.sort(paths);
        assertEquals(java.util.Arrays.asList(a.getAbsolutePath(), c.getAbsolutePath()), paths);

        // a stored row without a path doesn't stop the next reload from pruning
        ItemCollection pathless = new ItemCollection();
        pathless.addItem(new Item("99", null, "pending", 0L, 0), "photos.sync");
        DB db = new DB(setup.app);
        db.syncCollection(pathless);
        db.close();
        assertTrue(c.delete());
        // After c is deleted only a is expected, and the pathless row is not listed among the
        // photos either.
        mct.loadInventory("p2p", new MctTestSetup.Progress());
        paths.clear();
        for (Item item : mct.getPendingItemsByType().get("photos.sync")) {
            paths.add(item.getPath());
        }
        assertEquals(Collections.singletonList(a.getAbsolutePath()), paths);
    }
}
