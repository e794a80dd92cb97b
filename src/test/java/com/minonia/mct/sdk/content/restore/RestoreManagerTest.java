/*
 * Checks the restore side. extractOnOldPhone seeds one MctTestSetup and runs the inventory load;
 * each test then makes a second MctTestSetup, whose newly registered providers start empty, and
 * runs a RestoreManager built on it over the extracted files. Events records the restore's
 * callbacks in order, so the tests can look for started, per-category done or error, and finished
 * entries. The second test also restores into providers that already hold matching records, and
 * runs vCard mode over files written by hand.
 */
package com.minonia.mct.sdk.content.restore;

import com.minonia.mct.sdk.Mct;
import com.minonia.mct.sdk.MctTestSetup;
import com.minonia.mct.sdk.content.extraction.messages.MctMessagesUtil$CancelHandler;
import com.minonia.mct.sdk.interfaces.RemoteStorageManager;
import com.minonia.mct.sdk.interfaces.TransferProgress;
import com.minonia.mct.sdk.transfer.ProgressInfo;
import com.minonia.p2p.containers.Item;

import org.apache.commons.io.FileUtils;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class RestoreManagerTest {

    /** Records the restore's events as "event:category". */
    static class Events implements TransferProgress {
        final List<String> events = new ArrayList<>();

        public void onStarted() {
            events.add("started");
        }

        public void onCategoryStarted(String category) {
            events.add("start:" + category);
        }

        public void onProgress(String category, ProgressInfo info) {
        }

        public void onCategoryCompleted(String category) {
            events.add("done:" + category);
        }

        public void onError(String category, Exception e) {
            events.add("error:" + category + ":" + e);
        }

        public void onError(Exception e) {
            events.add("error:" + e);
        }

        public void onFinished() {
            events.add("finished");
        }
    }

    /**
     * Never reports cancellation, so each restore runs to the end.
     */
    static final MctMessagesUtil$CancelHandler NOT_CANCELLED = new MctMessagesUtil$CancelHandler() {
        public boolean isCancelled() {
            return false;
        }
    };

    RestoreManager restoreManager(MctTestSetup phone) {
        // Takes the messages util from the Mct instance that extractOnOldPhone configured, and
        // each test calls this only after that.
        return new RestoreManager(phone.app, phone.log, Mct.getInstance().getMessagesUtil(),
                "com.minonia.p2p.CANCEL_RESTORE", NOT_CANCELLED);
    }

    /** The files the old phone extracted, by category. */
    Map<String, Item> extractOnOldPhone() {
        MctTestSetup oldPhone = new MctTestSetup();
        oldPhone.addContact("Ann Smith", "+15550001");
        oldPhone.addSms("+15550001", "hello", 1, 1000L);
        oldPhone.addSms("+15550002", "see you", 2, 2000L);
        oldPhone.addCall("+15550001", 2, 3000L, 42);
        Mct mct = oldPhone.configure(Collections.<String, RemoteStorageManager>emptyMap());
        // One Item per category, whose path is the extracted file the restore reads.
        mct.loadInventory("p2p", new MctTestSetup.Progress());
        return mct.getPendingItems();
    }

    @Test
    public void runRestoresContactsMessagesAndCallLogsIntoTheProviders() throws Exception {
        Map<String, Item> files = extractOnOldPhone();
        MctTestSetup newPhone = new MctTestSetup();
        RestoreManager restore = restoreManager(newPhone);
        for (String category : new String[] {"contacts.sync", "sms.sync", "calllogs.sync"}) {
            restore.addCategory(new RestoreCategoryInfo(category, files.get(category).getPath(), null));
        }
        Events events = new Events();
        // The rows are read right after, so run is expected to have finished the restore when it
        // returns.
        restore.run(events);

        // The SMS category is added as sms.sync but expected to be reported as messages.sync.
        assertTrue(events.events.toString(), events.events.containsAll(java.util.Arrays.asList(
                "started", "done:contacts.sync", "done:messages.sync", "done:calllogs.sync", "finished")));
        // Counts occurrences of "error" in the event list: "[started, error:x, finished]" splits
        // into 2 parts, giving 1; the closing bracket keeps a trailing match from being dropped by
        // split.
        assertEquals(events.events.toString(), 0, events.events.toString().split("error").length - 1);
        List<Map<String, String>> contacts = newPhone.rows("content://com.android.contacts/contacts");
        assertEquals(1, contacts.size());
        assertEquals("Ann Smith", contacts.get(0).get("display_name"));
        assertTrue(newPhone.rows("content://com.android.contacts/data").toString().contains("+15550001"));
        List<Map<String, String>> sms = newPhone.rows("content://sms");
        assertEquals(2, sms.size());
        // rows sorts by _id, so the first restored message is expected first.
        assertEquals("hello", sms.get(0).get("body"));
        assertEquals("1", sms.get(0).get("type"));
        assertEquals("+15550002", sms.get(1).get("address"));
        List<Map<String, String>> calls = newPhone.rows("content://call_log/calls");
        assertEquals(1, calls.size());
        assertEquals("42", calls.get(0).get("duration"));
        assertEquals("2", calls.get(0).get("type"));
    }

    @Test
    public void restoreSkipsWhatTheNewPhoneHasAndReadsPlainVcardsInVcardMode() throws Exception {
        Map<String, Item> files = extractOnOldPhone();
        MctTestSetup newPhone = new MctTestSetup();
        newPhone.addContact("Ann Smith", "+15550001");
        newPhone.addSms("+15550001", "hello", 1, 1000L);

        // a restore of what is there already adds nothing
        RestoreManager again = restoreManager(newPhone);
        again.addCategory(new RestoreCategoryInfo("contacts.sync", files.get("contacts.sync").getPath(), null));
        again.addCategory(new RestoreCategoryInfo("sms.sync", files.get("sms.sync").getPath(), null));
        again.run(new Events());
        // Only the second extracted message is new, so SMS goes from 1 to 2 rows while contacts
        // stay at 1.
        assertEquals(1, newPhone.rows("content://com.android.contacts/contacts").size());
        assertEquals(2, newPhone.rows("content://sms").size());
        // The contact that already matched is expected to be counted as not transferred.
        assertEquals(1, RestoreManager.getContactsTransferInfo().getNotTransferredItemCount());

        // contacts from an iOS peer arrive as plain vCards
        File vcf = new File(newPhone.app.getCacheDir(), "ios.vcf");
        // Two cards: the first is new, the second matches the contact already on the phone and is
        // expected to be skipped, leaving 2 contacts.
        FileUtils.writeStringToFile(vcf, "BEGIN:VCARD\r\nVERSION:3.0\r\nN:Lee;Kim;;;\r\nFN:Kim Lee\r\nTEL;TYPE=CELL:+15550009\r\nEND:VCARD\r\n"
                + "BEGIN:VCARD\r\nVERSION:3.0\r\nN:Smith;Ann;;;\r\nFN:Ann Smith\r\nEND:VCARD\r\n", "UTF-8");
        RestoreManager ios = restoreManager(newPhone);
        ios.setVcardMode(true);
        ios.addCategory(new RestoreCategoryInfo("contacts.sync", vcf.getAbsolutePath(), null));
        ios.run(new Events());
        List<Map<String, String>> contacts = newPhone.rows("content://com.android.contacts/contacts");
        assertEquals(contacts.toString(), 2, contacts.size());
        // Index 1 because rows are ordered by _id and the new contact is inserted after the
        // existing one.
        assertEquals("Kim Lee", contacts.get(1).get("display_name"));
        assertTrue(newPhone.rows("content://com.android.contacts/data").toString().contains("+15550009"));

        // a vCard file that can't be read is reported, not passed as restored
        RestoreManager missing = restoreManager(newPhone);
        missing.setVcardMode(true);
        // gone.vcf is never written.
        missing.addCategory(new RestoreCategoryInfo("contacts.sync", new File(newPhone.app.getCacheDir(), "gone.vcf").getAbsolutePath(), null));
        Events events = new Events();
        missing.run(events);
        assertTrue(events.events.toString(), events.events.toString().contains("error:contacts.sync"));
    }
}
