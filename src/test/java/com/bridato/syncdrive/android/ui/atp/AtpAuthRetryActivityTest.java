package com.bridato.syncdrive.android.ui.atp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.TextView;

import com.bridato.rest.LoopbackServer;
import com.bridato.syncdrive.android.model.transport.DownloadQueue;
import com.bridato.syncdrive.android.model.transport.UploadQueue;
import com.bridato.syncdrive.android.ui.R;
import com.bridato.syncdrive.android.ui.application.StandInApplication;
import com.bridato.syncdrive.android.ui.gui.activities.BaseActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.net.URL;
import java.util.Arrays;
import java.util.HashSet;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
@Config(application = StandInApplication.class)
public class AtpAuthRetryActivityTest extends AuthScreensTestSetup {

    /** With the queues paused for sign-in, retry gets a fresh token from the cloud and resumes them. */
    @Test
    public void retryRefreshesTheTokenAndResumesTheQueues() throws Exception {
        signIn();
        // The token is read before the click, so the later comparison proves a new token was
        // stored and not merely a non-empty one.
        String oldToken = storage().getToken();
        UploadQueue uploads = app(UploadQueue.class);
        DownloadQueue downloads = app(DownloadQueue.class);
        // Both queues get the same transfer flag, so each isPaused check at the end shows what the
        // dialog's retry did to them.
        uploads.setTransferFlag(4);
        downloads.setTransferFlag(4);

        AtpAuthRetryActivity dialog = Robolectric.buildActivity(AtpAuthRetryActivity.class).setup().get();
        dialog.findViewById(R.id.positive_button).performClick();
        // The renewal runs off the click's thread, so asserting before the activity is finishing
        // would race it.
        waitUntilFinishing(dialog);

        assertTrue(storage().getToken().length() > 0);
        assertNotEquals(oldToken, storage().getToken());
        assertFalse(uploads.isPaused());
        assertFalse(downloads.isPaused());
    }

    /**
     * Codes 4546/4547 only offer to leave the app; a renewal the cloud fails twice (HTTP 500) raises
     * the re-authentication dialog, then asks for the sign-in, and the dialog stays.
     */
    @Test
    public void theErrorCodesOnlyExitAndAFailedRenewalRaisesTheDialog() throws Exception {
        signIn();
        final Application app = RuntimeEnvironment.getApplication();
        AtpAuthRetryActivity exitOnly = Robolectric.buildActivity(AtpAuthRetryActivity.class,
                new Intent().putExtra("errorCode", 4546)).setup().get();
        // The error code's variant shows the error text instead of the retry prompt, and its
        // positive button exits.
        assertEquals(exitOnly.getString(R.string.atp_error_message),
                ((TextView) exitOnly.findViewById(R.id.tips_text)).getText().toString());
        exitOnly.findViewById(R.id.positive_button).performClick();
        assertTrue(exitOnly.isFinishing());
        assertEquals(BaseActivity.ACTION_APPLICATION_EXIT, shadowOf(app).getBroadcastIntents()
                .get(shadowOf(app).getBroadcastIntents().size() - 1).getAction());

        StandInApplication.standIn.stop();
        LoopbackServer failing = new LoopbackServer(new URL(StandInApplication.standIn.getBaseUrl()).getPort());
        failing.status = 500;
        AtpAuthRetryActivity dialog = Robolectric.buildActivity(AtpAuthRetryActivity.class).setup().get();
        dialog.findViewById(R.id.positive_button).performClick();
        final Intent[] started = new Intent[2];
        waitFor("the sign-in screen", new Callable<Boolean>() {
            public Boolean call() {
                // getNextStartedActivity yields null until a start is recorded. The first start
                // found fills slot 0, and later polls write slot 1, so the wait ends only once two
                // starts have been seen.
                started[started[0] == null ? 0 : 1] = shadowOf(app).getNextStartedActivity();
                return started[1] != null;
            }
        });
        failing.stop();
        // both screens open; which one is started first depends on the threads
        assertEquals(new HashSet<>(Arrays.asList(AtpAuthRetryActivity.class.getName(), AtpAuthActivity.class.getName())),
                new HashSet<>(Arrays.asList(started[0].getComponent().getClassName(), started[1].getComponent().getClassName())));
        // Unlike the exit-only variant, the dialog stays open while the sign-in screen is up.
        assertFalse(dialog.isFinishing());
        for (Intent screen : started) {
            if (AtpAuthActivity.class.getName().equals(screen.getComponent().getClassName())) {
                // the sign-in screen of the configuration's carrier
                assertEquals("standin", screen.getStringExtra("lastSelectedOpco"));
            }
        }
    }
}
