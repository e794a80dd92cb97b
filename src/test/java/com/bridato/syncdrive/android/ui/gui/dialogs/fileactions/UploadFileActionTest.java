package com.bridato.syncdrive.android.ui.gui.dialogs.fileactions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.bridato.syncdrive.android.model.datalayer.api.dv.user.impl.cloudsdk.RemoteFileManagerCloudSdkImpl;
import com.bridato.syncdrive.android.model.transport.UploadQueue;
import com.bridato.syncdrive.android.ui.R;
import com.bridato.syncdrive.android.ui.gui.activities.UploadDownloadStatusActivity;
import com.bridato.syncdrive.android.ui.gui.activities.UploadMediaActivity;

import org.junit.After;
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
@Config(application = FilesScreensTestSetup.App.class)
public class UploadFileActionTest {

    static final String CANCEL_UPLOAD = "com.bridato.syncdrive.intent.action.CANCEL_UPLOAD";

    final ShadowNotificationManager notifications = shadowOf(
            (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE));

    @After
    public void close() throws Exception {
        FilesScreensTestSetup.close();
    }

    /**
     * A file picked on the upload screen goes up through the app's upload action: its result
     * notification shows once the file is in the vault.
     */
    @Test
    public void uploadShowsProgressAndTheFileReachesTheCloud() throws Exception {
        org.robolectric.shadows.ShadowLog.stream = System.out;
        FilesScreensTestSetup app = new FilesScreensTestSetup();
        File picked = new File(RuntimeEnvironment.getApplication().getCacheDir(), "note.txt");
        try (FileOutputStream out = new FileOutputStream(picked)) {
            out.write("hello cloud".getBytes("UTF-8"));
        }
        UploadMediaActivity screen = Robolectric.buildActivity(UploadMediaActivity.class).setup().get();
        shadowOf(screen).receiveResult(shadowOf(screen).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(picked)));
        awaitResult();
        assertEquals("200 hello cloud", app.get(app.vaultPath("file/content", "note.txt")));
    }

    private void awaitResult() throws Exception {
        FilesScreensTestSetup.waitFor(new Callable<Boolean>() {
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
