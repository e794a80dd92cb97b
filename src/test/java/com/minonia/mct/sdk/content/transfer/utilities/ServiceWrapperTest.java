package com.minonia.mct.sdk.content.transfer.utilities;

import android.content.Context;
import android.content.Intent;

import com.minonia.mct.sdk.Mct;
import com.minonia.mct.sdk.MctTestSetup;
import com.minonia.mct.sdk.content.transfer.db.DB;
import com.minonia.mct.sdk.interfaces.RemoteStorageManager;
import com.minonia.p2p.callbacks.IMessageCallback;
import com.minonia.p2p.common.P2PException;
import com.minonia.p2p.common.P2PHttpException;
import com.minonia.p2p.containers.Item;

import org.apache.commons.io.FileUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowApplication;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Both phones are this app in one JVM: the old phone serves its inventory from the server the
 * binder starts, the new phone pairs with the PIN, pulls the inventory and the items, and restores.
 */
@RunWith(RobolectricTestRunner.class)
public class ServiceWrapperTest {

    MctTestSetup setup;
    Mct mct;
    ServiceWrapper oldPhone;
    ServiceWrapper newPhone;
    int port;

    @Before
    public void setUp() throws Exception {
        setup = new MctTestSetup();
        mct = setup.configure(Collections.<String, RemoteStorageManager>emptyMap());
        oldPhone = new ServiceWrapper(setup.app);
        // toggleOption is expected to return true; the value getProgress returns afterwards is
        // used as the server port.
        assertTrue(oldPhone.binder.toggleOption(0, false));
        port = oldPhone.binder.getProgress();
        newPhone = new ServiceWrapper(setup.otherPhone("newphone"));
        newPhone.binder.setRemoteEndpoint("p2p", "127.0.0.1", port, false);
    }

    @After
    public void tearDown() throws Exception {
        oldPhone.binder.pause();
    }

    /** The outcome of a client call: "ok", "timeout" or the error. */
    static class Outcome implements IMessageCallback {
        /**
         * Stays null until a callback runs.
         */
        Object result;

        public void onSuccess() {
            result = "ok";
        }

        public void onError(P2PException e) {
            result = e;
        }

        public void onTimeout() {
            result = "timeout";
        }
    }

    /** Asks the old phone for a PIN and reads it from the PIN screen the old phone opens. */
    String requestPin() throws Exception {
        Outcome outcome = new Outcome();
        newPhone.client.requestPin(10000, outcome);
        assertEquals("ok", outcome.result);
        final ShadowApplication shadow = shadowOf(setup.app);
        MctTestSetup.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return shadow.peekNextStartedActivity() != null;
            }
        });
        // getNextStartedActivity consumes the intent, so later waits see only activities started
        // after it.
        Intent pinScreen = shadow.getNextStartedActivity();
        assertEquals("com.minonia.p2p.ACTION_SERVER_PIN_ACTIVITY", pinScreen.getAction());
        return pinScreen.getStringExtra("pin");
    }

    /** The last broadcast with this action, or null. */
    Intent broadcast(String action) {
        Intent last = null;
        // Scans every broadcast sent so far in the test and keeps the last match.
        for (Intent intent : shadowOf(setup.app).getBroadcastIntents()) {
            if (action.equals(intent.getAction())) {
                last = intent;
            }
        }
        return last;
    }

    @Test
    public void newPhonePairsPullsTheInventoryAndTheItemsAndRestores() throws Exception {
        File photo = setup.addFile("DCIM/a.jpg", "jpeg bytes", true);
        // Deleted after loadInventory, so the old phone's inventory lists a file that is no longer
        // there.
        File gone = setup.addFile("DCIM/b.jpg", "deleted after the inventory", true);
        setup.addSms("+15550001", "hello", 1, 1000L);
        setup.addContact("Ann Smith", "+15550001");
        mct.loadInventory("p2p", new MctTestSetup.Progress());
        assertTrue(gone.delete());
        // Created after the extraction, so the providers it registers under the same authorities
        // are empty when the restore writes into them.
        MctTestSetup newProviders = new MctTestSetup();

        Outcome auth = new Outcome();
        newPhone.client.authenticate(10000, requestPin(), auth);
        assertEquals("ok", auth.result);

        newPhone.binder.setRetryPolicy(10000, "", 0, false);
        assertTrue(newPhone.binder.isRunning());
        assertTrue(newPhone.binder.isSupported(10000));

        File received = new File(setup.otherPhone("newphone").getCacheDir(), "received");
        newPhone.binder.requestProgress(received.getAbsolutePath(), "com.minonia.p2p.TRANSFER_PROGRESS",
                "com.minonia.p2p.CANCEL_RESTORE", 5120, true, false);
        MctTestSetup.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // A null worker is taken as the end of the transfer and the restore.
                return newPhone.transferHandler.worker == null;
            }
        });

        // Received files mirror the sender's absolute path under received: new File(received,
        // "/x/DCIM/a.jpg") gives received/x/DCIM/a.jpg.
        assertEquals("jpeg bytes", FileUtils.readFileToString(new File(received, photo.getAbsolutePath()), "UTF-8"));
        assertTrue(FileUtils.readFileToString(new File(received, "sms.sync.json"), "UTF-8").contains("hello"));
        assertEquals("hello", newProviders.rows("content://sms").get(0).get("body"));
        assertEquals("Ann Smith", newProviders.rows("content://com.android.contacts/contacts").get(0).get("display_name"));
        // the file that vanished is left marked failed, to be tried again
        Map<String, List<Item>> left = new DB(setup.otherPhone("newphone")).getPendingItemsByType();
        assertEquals(1, left.get("photos.sync").size());
        assertEquals(gone.getAbsolutePath(), left.get("photos.sync").get(0).getPath());
        assertEquals("error", left.get("photos.sync").get(0).getStatus());
        // both screens hear of the progress: the new phone's with the tallies, the old phone's
        // with the status the new phone sent
        final ShadowApplication shadow = shadowOf(setup.app);
        MctTestSetup.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return broadcast("com.minonia.p2p.ACTION_GLOBAL_PROGRESS") != null;
            }
        });
        assertTrue(broadcast("com.minonia.p2p.ACTION_GLOBAL_PROGRESS").getBundleExtra("progress").containsKey("item_status"));
        // TRANSFER_PROGRESS is the action the new phone was given in requestProgress.
        assertTrue(broadcast("com.minonia.p2p.TRANSFER_PROGRESS").getBundleExtra("progress").getSerializable("tallies") != null);
        MctTestSetup.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // Each check consumes one started activity, so any started before the end screen
                // are passed over.
                Intent next = shadow.getNextStartedActivity();
                return next != null && "com.minonia.p2p.ACTION_SERVER_END_ACTIVITY".equals(next.getAction());
            }
        });
    }

    @Test
    public void serverAnswersOnlyThePairedPhoneAndReportsExtractionProgress() throws Exception {
        // while the old phone is still extracting, the inventory request gets its percentage
        mct.setVersion(40);
        newPhone.binder.setMode(1);
        newPhone.binder.removeTransfer(0);
        newPhone.binder.setRetryPolicy(10000, "", 100, false);
        assertFalse(newPhone.binder.isRunning());
        // get(0) means this must be the first broadcast of the test, setUp included; the 40 given
        // to setVersion is expected back as its percentage extra.
        Intent progress = shadowOf(setup.app).getBroadcastIntents().get(0);
        assertEquals("com.minonia.p2p.ACTION_GET_CONTENT_PROGRESS", progress.getAction());
        assertEquals(40, progress.getIntExtra("com.minonia.p2p.ACTION_GET_CONTENT_PROGRESS_PERCENTAGE.EXTRA", -1));

        // a wrong PIN is refused
        String pin = requestPin();
        Outcome wrong = new Outcome();
        // Picks a PIN that always differs from the real one.
        newPhone.client.authenticate(10000, pin.equals("0000") ? "1111" : "0000", wrong);
        assertEquals(403, ((P2PHttpException) wrong.result).getStatusCode());

        // once paired, a request without the session token is refused
        Outcome auth = new Outcome();
        newPhone.client.authenticate(10000, pin, auth);
        assertEquals("ok", auth.result);
        // A plain connection that lacks the session token the paired phone holds.
        HttpURLConnection stranger = (HttpURLConnection) new URL("http://127.0.0.1:" + port + "/getitems").openConnection();
        assertEquals(401, stranger.getResponseCode());
        stranger.disconnect();
        // a paired phone that falls silent is reported once the deadline has passed
        oldPhone.binder.setDeadline(300);
        // With the 300 ms deadline set just before, the inactivity broadcast is expected no sooner
        // than 300 ms after the message.
        long sent = System.currentTimeMillis();
        Outcome status = new Outcome();
        newPhone.client.sendMessage(10000, "started", status);
        assertEquals("ok", status.result);
        MctTestSetup.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return broadcast("com.minonia.p2p.ACTION_SERVER_INACTIVITY") != null;
            }
        });
        assertTrue(System.currentTimeMillis() - sent >= 300);
        // the link test downloads the bytes asked for
        File probe = new File(setup.app.getCacheDir(), "probe.bin");
        newPhone.binder.startFileCopy(100000, probe.getAbsolutePath());
        // Read right after the call, so startFileCopy is expected to have written all 100000 bytes
        // before it returns.
        assertEquals(100000, probe.length());
    }
}
