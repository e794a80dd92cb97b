package com.bridato.syncdrive.android.ui.gui.dialogs.fileactions;

import static com.bridato.syncdrive.android.ui.application.ScreensTestSetup.app;
import static com.bridato.syncdrive.android.ui.application.ScreensTestSetup.signIn;
import static com.bridato.syncdrive.android.ui.application.ScreensTestSetup.waitFor;
import static com.bridato.syncdrive.android.ui.gui.dialogs.fileactions.FilesScreensTestSetup.get;
import static com.bridato.syncdrive.android.ui.gui.dialogs.fileactions.FilesScreensTestSetup.vaultPath;
import static com.bridato.syncdrive.android.ui.gui.dialogs.fileactions.FilesScreensTestSetup.upload;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Looper;

import com.bridato.syncdrive.android.model.datalayer.api.dv.user.impl.cloudsdk.RemoteFileManagerCloudSdkImpl;
import com.bridato.syncdrive.android.model.transport.UploadQueue;
import com.bridato.syncdrive.android.model.util.sync.SyncUtils;
import com.bridato.syncdrive.android.ui.R;
import com.bridato.syncdrive.android.ui.application.StandInApplication;
import com.bridato.syncdrive.android.ui.application.SyncDriveApplication;
import com.bridato.syncdrive.android.ui.gui.activities.UploadDownloadStatusActivity;
import com.bridato.syncdrive.android.ui.gui.activities.UploadMediaActivity;
import com.minonia.cloudsdk.utils.transport.Pauseable$PauseReason;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNotificationManager;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Random;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
@Config(application = StandInApplication.class)
public class UploadFileActionTest {

    static final String CANCEL_UPLOAD = "com.bridato.syncdrive.intent.action.CANCEL_UPLOAD";

    final ShadowNotificationManager notifications = shadowOf(
            (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE));

    /**
     * A file picked on the upload screen goes up through the app's upload action: its result
     * notification shows once the file is in the vault.
     */
    @Test
    public void aPickedFileGoesUpAndItsResultShows() throws Exception {
        signIn();
        File picked = new File(RuntimeEnvironment.getApplication().getCacheDir(), "note.txt");
        try (FileOutputStream out = new FileOutputStream(picked)) {
            out.write("hello cloud".getBytes("UTF-8"));
        }
        UploadMediaActivity screen = Robolectric.buildActivity(UploadMediaActivity.class).setup().get();
        shadowOf(screen).receiveResult(shadowOf(screen).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(picked)));
        awaitResult();
        assertEquals("200 hello cloud", get(vaultPath("file/content", "note.txt")));
    }

    /** The ongoing upload notification's tap wraps an empty intent, so nobody may fill it in: it is immutable. */
    @Test
    public void theOngoingNotificationsEmptyIntentIsImmutable() throws Exception {
        signIn();
        upload("tap.txt", "hello");
        awaitResult();
        Context context = RuntimeEnvironment.getApplication();
        assertNull(PendingIntent.getActivity(context, 0, new Intent(), PendingIntent.FLAG_NO_CREATE));
        assertNotNull(PendingIntent.getActivity(context, 0, new Intent(),
                PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_IMMUTABLE));
    }

    /**
     * The cancel-upload broadcast with SD_CARD_REMOVED pauses a running upload: nothing reaches the
     * vault, the progress notification stays and no result shows; the status screen that the
     * progress notification opens resumes it and the whole file arrives. Without the extra the
     * broadcast cancels (here a paused upload): the cancel result shows and the vault gets nothing.
     */
    @Test
    public void pauseResumeAndCancelThroughTheBroadcast() throws Exception {
        signIn();
        String content = text(3 << 20);
        upload("big.txt", content);
        pauseAtTheTransfer(new Intent(CANCEL_UPLOAD).putExtra("SD_CARD_REMOVED", true));
        assertTrue(get(vaultPath("file/content", "big.txt")).startsWith("404"));
        assertNull(notifications.getNotification(47857));

        Intent status = shadowOf(notifications.getNotification(3).contentIntent).getSavedIntent();
        UploadDownloadStatusActivity screen = Robolectric.buildActivity(UploadDownloadStatusActivity.class, status)
                .setup().get();
        screen.findViewById(R.id.status_pause_button).performClick();
        awaitResult();
        assertEquals("200 " + content, get(vaultPath("file/content", "big.txt")));

        upload("gone.txt", text(2 << 20));
        pauseAtTheTransfer(new Intent(CANCEL_UPLOAD).putExtra("SD_CARD_REMOVED", true));
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(CANCEL_UPLOAD));
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return !app(UploadQueue.class).isRunning();
            }
        });
        assertNull(notifications.getNotification(3));
        assertEquals("gi", notifications.getNotification(47857).extras.getString(Notification.EXTRA_TITLE));
        assertTrue(get(vaultPath("file/content", "gone.txt")).startsWith("404"));
    }

    /**
     * The system's battery broadcast at 4 %, below the 15 % of the stand-in's configuration, pauses
     * a running upload and its notification tells why; plugged in, the upload goes on and the whole
     * file arrives.
     */
    @Test
    public void aLowBatteryPausesTheUploadUntilPluggedIn() throws Exception {
        signIn();
        String content = text(3 << 20);
        upload("low.txt", content);
        pauseAtTheTransfer(battery(0));
        assertEquals(Pauseable$PauseReason.BATTERY, app(UploadQueue.class).getTransferFlags());
        assertEquals("Upload paused: waiting for the battery to charge",
                notifications.getNotification(3).extras.getString(Notification.EXTRA_TITLE));

        RuntimeEnvironment.getApplication().sendStickyBroadcast(battery(BatteryManager.BATTERY_PLUGGED_AC));
        awaitResult();
        assertEquals("200 " + content, get(vaultPath("file/content", "low.txt")));
    }

    /**
     * Stopping the backup (a quiet cancel) while a file goes up keeps the files still waiting: none
     * of them reaches the vault then, and the upload queue's next start sends them.
     */
    @Test
    public void aQuietCancelKeepsTheWaitingFilesForTheNextStart() throws Exception {
        signIn();
        upload("first.txt", text(3 << 20));
        upload("waiting.txt", "still queued");
        // the cancel's own request to the cloud waits for the hold, so the stop runs beside it
        Thread stop = new Thread(new Runnable() {
            public void run() {
                app(SyncUtils.class).stopSync();
            }
        });
        FilesScreensTestSetup.StandInHold hold = new FilesScreensTestSetup.StandInHold("resumeUploadFile");
        try {
            hold.await();
            stop.start();
            waitFor(new Callable<Boolean>() {
                public Boolean call() {
                    return app(UploadQueue.class).isCancelledQuietly();
                }
            });
        } finally {
            hold.release();
        }
        stop.join(60000);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return !app(UploadQueue.class).isRunning();
            }
        });
        assertTrue(get(vaultPath("file/content", "first.txt")).startsWith("404"));
        assertTrue(get(vaultPath("file/content", "waiting.txt")).startsWith("404"));

        SyncDriveApplication.getInstance().getSyncDrive().startUploadFileAction(true);
        waitFor(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return get(vaultPath("file/content", "waiting.txt")).startsWith("200");
            }
        });
        assertEquals("200 still queued", get(vaultPath("file/content", "waiting.txt")));
    }

    private static Intent battery(int plugged) {
        return new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 4)
                .putExtra(BatteryManager.EXTRA_SCALE, 100).putExtra(BatteryManager.EXTRA_PLUGGED, plugged);
    }

    /** Sends the pausing broadcast while the file's bytes are on their way, and waits for the pause. */
    private static void pauseAtTheTransfer(Intent pause) throws Exception {
        FilesScreensTestSetup.StandInHold hold = new FilesScreensTestSetup.StandInHold("resumeUploadFile");
        try {
            hold.await();
            waitFor(new Callable<Boolean>() {
                public Boolean call() {
                    return app(UploadQueue.class).getUploadedBytes() > 0;
                }
            });
            RuntimeEnvironment.getApplication().sendBroadcast(pause);
            shadowOf(Looper.getMainLooper()).idle();
        } finally {
            hold.release();
        }
        FilesScreensTestSetup.awaitWaitingOn(RemoteFileManagerCloudSdkImpl.class);
    }

    private void awaitResult() throws Exception {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return notifications.getNotification(47857) != null || notifications.getNotification(64017) != null;
            }
        });
        assertEquals("tp", notifications.getNotification(47857).extras.getString(Notification.EXTRA_TITLE));
    }

    private static String text(int length) {
        Random random = new Random(length);
        StringBuilder text = new StringBuilder(length);
        while (text.length() < length) {
            text.append((char) ('a' + random.nextInt(26)));
        }
        return text.toString();
    }
}
