package com.bridato.syncdrive.android.ui.report.abuse;

import static com.bridato.syncdrive.android.ui.application.ScreensTestSetup.waitFor;
import static org.junit.Assert.assertEquals;

import com.bridato.syncdrive.android.ui.R;
import com.bridato.syncdrive.android.ui.application.ScreensTestSetup;
import com.bridato.syncdrive.android.ui.application.StandInApplication;
import com.bridato.syncdrive.android.ui.application.SyncDrive;
import com.bridato.syncdrive.android.ui.application.SyncDriveApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import dagger.ObjectGraph;

/**
 * Report abuse. No screen of the app reports abuse, so the manager is taken from the app's object
 * graph and used as a screen holding it would use it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = StandInApplication.class)
public class ReportAbuseManagerTest {

    /**
     * A report about a shared item reaches the share service, which accepts it, and the user is
     * told it was sent; a report the service refuses (no reason given) is told as failed.
     */
    @Test
    public void aReportReachesTheShareServiceAndTheUserIsTold() throws Exception {
        ScreensTestSetup.signIn();
        Field graph = SyncDrive.class.getDeclaredField("objectGraph");
        graph.setAccessible(true);
        ReportAbuseManager manager = ((ObjectGraph) graph.get(SyncDriveApplication.getInstance().getSyncDrive()))
                .get(ReportAbuseManager.class);
        final List<String> told = new CopyOnWriteArrayList<String>();
        manager.setReportAbuseListener(new ReportAbuseListener() {
            @Override
            public void onReportSent(String message) {
                told.add("sent: " + message);
            }

            @Override
            public void onReportFailed(String message) {
                told.add("failed: " + message);
            }
        });

        manager.reportAbuse("u-friend", "beach.jpg", manager.getReasonKey(1), null, "Not theirs to share", null);
        waitFor("the answer", () -> told.size() == 1);
        String sent = RuntimeEnvironment.getApplication().getString(R.string.oT);
        assertEquals("sent: " + sent, told.get(0));
        assertEquals(sent, ShadowToast.getTextOfLatestToast());

        manager.reportAbuse("u-friend", "beach.jpg", null, null, null, null);
        waitFor("the answer", () -> told.size() == 2);
        assertEquals("failed: " + RuntimeEnvironment.getApplication().getString(R.string.oU), told.get(1));
    }
}
