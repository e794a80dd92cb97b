/*
 * Drives the restore screen end to end under Robolectric. Each test signs in through the shared
 * screen setup, puts backups into the signed-in account, builds RestoreActivity, and polls the
 * rendered content with waitFor until the folder list and the scan counts appear. The restore
 * button then starts the download. The downloads helper finds the folder the restore fragment
 * writes to, and the text helper reads each file back, returning null while a file is still absent
 * so the polling can retry. The first test sets a Wi-Fi connection before building the activity;
 * the second leaves it unset and expects the RoamingActivity question first.
 */
package com.bridato.syncdrive.android.ui.gui.fragments;

import static com.bridato.syncdrive.android.ui.application.ScreensTestSetup.PASSWORD;
import static com.bridato.syncdrive.android.ui.application.ScreensTestSetup.USER;
import static com.bridato.syncdrive.android.ui.application.ScreensTestSetup.account;
import static com.bridato.syncdrive.android.ui.application.ScreensTestSetup.backUp;
import static com.bridato.syncdrive.android.ui.application.ScreensTestSetup.shows;
import static com.bridato.syncdrive.android.ui.application.ScreensTestSetup.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.ListView;

import com.bridato.syncdrive.android.ui.R;
import com.bridato.syncdrive.android.ui.application.ScreensTestSetup;
import com.bridato.syncdrive.android.ui.application.ScreensTestSetup.Account;
import com.bridato.syncdrive.android.ui.application.StandInApplication;
import com.bridato.syncdrive.android.ui.gui.activities.RestoreActivity;
import com.bridato.syncdrive.android.ui.gui.activities.RoamingActivity;

import org.apache.commons.io.FileUtils;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/** Restore from the cloud: pick the backup folder, scan it, choose what to restore, restore. */
@RunWith(RobolectricTestRunner.class)
@Config(application = StandInApplication.class)
public class RestoreScannerFragmentTest {

    /**
     * With backups of two devices in the vault, the user picks one, sees what its scan found and
     * restores it on Wi-Fi: its files arrive on the phone, the other device's do not.
     */
    @Test
    public void aBackedUpFolderIsScannedAndItsFilesAreRestored() throws Exception {
        // The three uploads sit under two top-level folders, so the restore screen has two entries
        // to list.
        Account me = signIn();
        backUp(me, "/Old phone/DCIM", "a.jpg", "picture".getBytes("UTF-8"));
        backUp(me, "/Old phone/Music", "s.mp3", "song".getBytes("UTF-8"));
        backUp(me, "/Tablet", "t.pdf", "document".getBytes("UTF-8"));
        // Set before the activity is built, so the connection state is already in place when the
        // restore button is clicked; the second test leaves this out and gets the mobile-network
        // question instead.
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                        ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        RestoreActivity restore = Robolectric.buildActivity(RestoreActivity.class).setup().get();
        final View content = restore.findViewById(android.R.id.content);

        // The folders arrive asynchronously, so the test polls the shown text rather than
        // asserting at once.
        waitFor("the backup folders", () -> shows(content, "Old phone") && shows(content, "Tablet"));
        ListView folders = (ListView) restore.findViewById(android.R.id.list);
        // Position 0 must be the old phone's folder: only that folder yields one picture, one song
        // and no documents, since the other holds just the PDF.
        folders.performItemClick(folders.getChildAt(0), 0, 0);
        // Traced from the uploads: a.jpg under DCIM gives Pictures (1), s.mp3 under Music gives
        // Music (1), and t.pdf lies in the other folder, so Documents stays at 0.
        waitFor("the scan", () -> shows(content, "Pictures (1)") && shows(content, "Music (1)")
                && shows(content, "Documents (0)"));

        // Resolved before the click and kept final so the wait lambdas below can capture it.
        final File downloads = downloads(restore);
        restore.findViewById(R.id.restore_button).performClick();
        // The toast is read straight after the click, so the click handler must show it before
        // returning.
        assertEquals("Restore started", ShadowToast.getTextOfLatestToast());
        // text gives null until a file exists, so the condition stays false while downloads run;
        // each file's content must equal the bytes backUp stored.
        waitFor("the files", () -> "picture".equals(text(new File(downloads, "a.jpg")))
                && "song".equals(text(new File(downloads, "s.mp3"))));
        // Checked only after the chosen folder's files are in, so a file from the other device
        // would have had the same time to arrive.
        assertFalse(new File(downloads, "t.pdf").exists());
    }

    /**
     * Off Wi-Fi (one backup folder, scanned at once) the restore first asks whether to go on over
     * the mobile network, and restores once the user agrees.
     */
    @Test
    public void offWifiTheRestoreRunsOnceTheUserAgrees() throws Exception {
        backUp(signIn(), "/Old phone", "b.jpg", "picture".getBytes("UTF-8"));
        RestoreActivity restore = Robolectric.buildActivity(RestoreActivity.class).setup().get();
        final View content = restore.findViewById(android.R.id.content);
        // With a single backup folder the scan starts without any folder click.
        waitFor("the scan", () -> shows(content, "Pictures (1)"));

        final File downloads = downloads(restore);
        restore.findViewById(R.id.restore_button).performClick();
        // Robolectric only records the started activity, so the restore stays on hold until a
        // result is delivered by hand.
        Intent question = shadowOf(restore).getNextStartedActivity();
        assertEquals(RoamingActivity.class.getName(), question.getComponent().getClassName());
        assertFalse(new File(downloads, "b.jpg").exists());
        // RESULT_OK with no data plays back the user's agreement into the activity's result
        // handling.
        shadowOf(restore).receiveResult(question, Activity.RESULT_OK, null);
        waitFor("the file", () -> "picture".equals(text(new File(downloads, "b.jpg"))));
    }

    /**
     * Signs in through the shared setup, then looks up the account of its default user and
     * password.
     */
    private static Account signIn() throws Exception {
        ScreensTestSetup.signIn();
        return account(USER, PASSWORD);
    }

    /** The folder the restored files go to. */
    private static File downloads(RestoreActivity restore) {
        // The path comes from the fragment in restore_container, cast to AbstractBaseFragment to
        // reach mApiConfigManager, so files are checked where that fragment writes them.
        return new File(((AbstractBaseFragment) restore.getSupportFragmentManager().findFragmentById(R.id.restore_container))
                .mApiConfigManager.getDownloadPath());
    }

    private static String text(File file) throws Exception {
        // Returning null for a missing file lets the wait conditions stay false without catching
        // an exception.
        return file.exists() ? FileUtils.readFileToString(file, "UTF-8") : null;
    }
}
