/*
 * Robolectric tests of the new phone's side of a phone-to-phone content transfer. scanned() starts
 * the old phone through the per-test MctScreensTestSetup, shows its QR code to the scanner screen
 * and returns the content-choice screen that follows a successful connect;
 * MCTQRCodeScanningStopTest reuses it. The first test continues from that screen through leaving
 * photos out, the messaging-app question, the in-progress screen and the summary, checking this
 * phone's providers, storage and summary rows. The second test checks that a destroyed summary
 * ignores the partially-transferred-contacts broadcast.
 */
package com.bridato.syncdrive.android.ui.p2p.activities;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.database.DataSetObserver;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.bridato.syncdrive.android.model.p2p.contenttransfer.util.MobileContentTransferUtils;
import com.bridato.syncdrive.android.ui.R;
import com.bridato.syncdrive.android.ui.gui.activities.SetDefaultMessagingAppQuestionActivity;
import com.bridato.syncdrive.android.ui.gui.dialogs.factory.WarningResultActivity;
import com.bridato.syncdrive.android.ui.p2p.MctScreensTestSetup;
import com.minonia.mct.sdk.controls.QRSurfaceView;
import com.minonia.mct.ui.adapters.MctSelection;
import com.minonia.p2p.utilities.QRCode;
import com.minonia.p2p.utilities.QRCodeP2P;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import static com.bridato.syncdrive.android.ui.application.ScreensTestSetup.nextStarted;
import static com.bridato.syncdrive.android.ui.application.ScreensTestSetup.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The new phone: scan the old phone's code, connect, choose, transfer, restore. */
@RunWith(RobolectricTestRunner.class)
public class MCTQRCodeScanningTest {

    /**
     * JUnit builds a new test instance for each test method, so each test gets its own setup.
     */
    final MctScreensTestSetup setup = new MctScreensTestSetup();

    @After
    public void tearDown() throws Exception {
        // Runs after each test, pass or fail, so the old phone started by scanned() does not carry
        // over into the next test.
        setup.stopOldPhone();
    }

    @Test
    public void aScannedCodeConnectsAndOnlyTheChosenContentIsTransferredRestoredAndSummed() throws Exception {
        // One contact, one SMS and one photo on the old phone, so each category's summary count is
        // 1 if it was transferred.
        setup.content.addContact("Ann Smith", "+15550001");
        setup.content.addSms("+15550001", "hello from the old phone", 1, 1000L);
        File photo = setup.content.addFile("DCIM/a.jpg", "jpeg bytes", true);
        // The returned screen has already been set up from the intent the scanner started.
        ClientContentTransferActivity select = scanned(setup);
        // the user leaves the photos out
        ListView choices = (ListView) select.findViewById(R.id.content_list);
        // Builds the list's child views so getChildAt(i) returns a row whose checkbox can be
        // clicked.
        shadowOf(choices).populateItems();
        for (int i = 0; i < choices.getCount(); i++) {
            // Only the row whose selection key is "photos.sync" is toggled, and the later
            // assertions expect photos to stay behind.
            if ("photos.sync".equals(((MctSelection) choices.getItemAtPosition(i)).getKey())) {
                choices.getChildAt(i).findViewById(R.id.selection_checkbox).performClick();
            }
        }
        select.findViewById(R.id.transfer_button).performClick();
        // messages are restored by the default messaging app: the user agrees to make it this one
        Intent next = nextStarted(SetDefaultMessagingAppQuestionActivity.class.getName());
        // Hands the question's RESULT_OK back to the choice screen, as if the user agreed; the
        // in-progress screen is expected to start next.
        shadowOf(select).receiveResult(next, Activity.RESULT_OK, null);
        next = nextStarted(ClientInProgressActivity.class.getName());

        // Setting up the in-progress screen runs the transfer, which then leads on to the summary
        // screen.
        Robolectric.buildActivity(ClientInProgressActivity.class, next).setup();
        next = nextStarted(ClientTransferSummaryActivity.class.getName());

        // restored into this phone's providers and storage, behind the summary
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                List<Map<String, String>> contacts = setup.content.rows("content://com.android.contacts/contacts");
                return !contacts.isEmpty() && "Ann Smith".equals(contacts.get(0).get("display_name"));
            }
        });
        assertEquals("hello from the old phone", setup.content.rows("content://sms").get(0).get("body"));
        // The photo's path under the sync folder must not exist, because its category was left
        // out.
        assertFalse(new File(MobileContentTransferUtils.getSyncFolder(), photo.getAbsolutePath()).exists());

        // the summary counts what arrived in each category
        ClientTransferSummaryActivity summary = Robolectric.buildActivity(ClientTransferSummaryActivity.class, next)
                .setup().get();
        final ExpandableListView list = (ExpandableListView) summary.findViewById(R.id.summary_category_list);
        // The summary's adapter is attached later, so it is polled for before any group is read.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return list.getExpandableListAdapter() != null;
            }
        });
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < adapter.getGroupCount(); i++) {
            // Passing null as the recycled view inflates a fresh row for each group, whose title
            // reads as the count followed by the category label.
            rows.add(((TextView) adapter.getGroupView(i, false, null, list)
                    .findViewById(R.id.summary_group_title)).getText().toString());
        }
        // With one contact restored, the expected row is "1 " plus the contacts label.
        assertTrue(rows.toString(), rows.contains("1 " + summary.getString(R.string.mct_category_contacts)));
        assertTrue(rows.toString(), rows.contains("1 " + summary.getString(R.string.mct_category_messages)));
        // The photos label must appear in no row, whatever its count.
        assertTrue(rows.toString(), !rows.toString().contains(summary.getString(R.string.mct_category_photos)));
    }

    /** A closed summary screen no longer redraws its list on the partially transferred contacts broadcast. */
    @Test
    public void aDestroyedSummaryNoLongerRedrawsOnBroadcasts() throws Exception {
        // setup() takes the summary through create, start and resume, so its broadcast receiving
        // is active before the destroy below.
        ActivityController<ClientTransferSummaryActivity> screen = Robolectric.buildActivity(ClientTransferSummaryActivity.class).setup();
        final ExpandableListView list = (ExpandableListView) screen.get().findViewById(R.id.summary_category_list);
        waitFor("the summary's list", () -> list.getExpandableListAdapter() != null);
        // A one-element array, so the anonymous observer can increment it.
        final int[] redraws = new int[1];
        list.getExpandableListAdapter().registerDataSetObserver(new DataSetObserver() {
            public void onChanged() {
                redraws[0]++;
            }
        });
        // pause, stop and destroy are called in the order the platform would call them.
        screen.pause().stop().destroy();
        // sendBroadcastSync delivers on this thread before returning, so the count can be checked
        // right away without idling a looper.
        LocalBroadcastManager.getInstance(setup.app).sendBroadcastSync(
                new Intent("com.minonia.mct.sdk.content.restore.partiallyTransferredContacts"));
        assertEquals(0, redraws[0]);
    }

    /** The old phone started, the new phone scans its code: the new phone's choice of content. */
    static ClientContentTransferActivity scanned(MctScreensTestSetup setup) throws Exception {
        // The value returned by startOldPhone().getProgress() is used as the old phone's port,
        // both in the QR code and in its loopback address.
        int port = setup.startOldPhone().getProgress();
        MctScreensTestSetup.bindTransferService();
        // Camera permission is granted before the scanner screen is built, as scanning needs the
        // camera.
        shadowOf(setup.app).grantPermissions(Manifest.permission.CAMERA);
        MCTQRCodeScanning scanner = Robolectric.buildActivity(MCTQRCodeScanning.class).setup().get();
        final String select = ClientContentTransferActivity.class.getName();
        final String warning = WarningResultActivity.class.getName();
        // A one-element array, so the waitFor lambda can store the intent it polls.
        final Intent[] next = new Intent[1];
        // a connect that fails shows a warning: the user confirms it and scans again, once
        for (int scan = 0; scan < 2 && (next[0] == null || warning.equals(next[0].getComponent().getClassName())); scan++) {
            if (next[0] != null) {
                System.err.println("MCTQRCodeScanningTest: the first connect failed, scanning again");
                // Confirms the warning with RESULT_OK so the scanner can take another code.
                shadowOf(scanner).receiveResult(next[0], Activity.RESULT_OK, null);
            }
            MctScreensTestSetup.showQrCode((QRSurfaceView) scanner.findViewById(R.id.qr_surface_view),
                    new QRCodeP2P(QRCode.Os.android, "OldPhone", port, "", "", "127.0.0.1:" + port, "", null).toString());
            waitFor("the choice of content or a warning", () -> {
                // Each poll takes one started intent off the queue, so intents for other screens,
                // or without a component, are read and dropped.
                next[0] = shadowOf(setup.app).getNextStartedActivity();
                return next[0] != null && next[0].getComponent() != null
                        && (select.equals(next[0].getComponent().getClassName())
                        || warning.equals(next[0].getComponent().getClassName()));
            });
        }
        assertEquals(select, next[0].getComponent().getClassName());
        return Robolectric.buildActivity(ClientContentTransferActivity.class, next[0]).setup().get();
    }
}
