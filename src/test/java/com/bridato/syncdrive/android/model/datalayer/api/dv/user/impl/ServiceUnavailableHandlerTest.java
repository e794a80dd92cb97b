package com.bridato.syncdrive.android.model.datalayer.api.dv.user.impl;

import static com.bridato.syncdrive.android.ui.application.ScreensTestSetup.app;
import static com.bridato.syncdrive.android.ui.application.ScreensTestSetup.offMain;
import static com.bridato.syncdrive.android.ui.application.ScreensTestSetup.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.os.Looper;

import com.bridato.rest.LoopbackServer;
import com.bridato.syncdrive.android.model.configuration.ApiConfigManager;
import com.bridato.syncdrive.android.model.datalayer.api.dv.user.RemoteFileManager;
import com.bridato.syncdrive.android.model.datalayer.api.dv.user.req.dto.query.FileDetailQueryParameters;
import com.bridato.syncdrive.android.model.manager.dto.FileCacheInfo;
import com.bridato.syncdrive.android.model.transport.DownloadQueue;
import com.bridato.syncdrive.android.model.transport.UploadQueue;
import com.bridato.syncdrive.android.ui.application.StandInApplication;
import com.minonia.cloudsdk.impl.pdstorage.media.dv.user.repo.Path;
import com.minonia.storage.file.Status;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;

import java.io.File;
import java.net.URL;
import java.util.Collections;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
@Config(application = StandInApplication.class)
public class ServiceUnavailableHandlerTest {

    /**
     * A 503 with Retry-After to a download of the app's vault pauses the app's upload queue
     * (reason 0x400) and arms an alarm for the retry time; a second 503 leaves that alarm as it
     * is; when the alarm goes off, its receiver lifts the pause so the uploads go on.
     */
    @Test
    public void serviceUnavailablePausesUploadsUntilRetryAfter() throws Exception {
        signIn();
        Context context = RuntimeEnvironment.getApplication();
        final FileDetailQueryParameters download = new FileDetailQueryParameters();
        // The branch is the configured content server URL with "a" appended; the loopback route is
        // keyed on "GET /", so the name "a" itself is not checked.
        download.setListOfBranches(Collections.singletonList(new Path(app(ApiConfigManager.class).getContentServerUrl() + "a")));
        download.setTypeOfItem("DOCUMENT");
        download.setOutFile(new File(context.getCacheDir(), "a.txt"));
        StandInApplication.standIn.stop();
        LoopbackServer busy = new LoopbackServer(new URL(StandInApplication.standIn.getBaseUrl()).getPort());
        // The Retry-After of 120 seconds is the delay the alarm check below expects, as 120000 ms.
        busy.route("GET /", 503, "text/plain", "busy").header("Retry-After", "120");
        // Any exception is turned into its message, so the failure can be compared as a plain
        // string; "downloaded" is returned only if the download succeeds.
        Callable<String> downloadIt = new Callable<String>() {
            public String call() {
                try {
                    app(DownloadQueue.class).getRemoteFileManager().getContent(download, new FileCacheInfo(), 0, null, new Status());
                    return "downloaded";
                } catch (Exception e) {
                    return e.getMessage();
                }
            }
        };
        UploadQueue uploads = app(UploadQueue.class);
        // Taken before the first request, so the alarm's trigger time minus now is the Retry-After
        // delay plus the time the request itself takes.
        long now = System.currentTimeMillis();

        assertEquals("HTTP status 503", offMain(downloadIt));
        assertEquals(0x400, uploads.getTransferFlags());
        ShadowAlarmManager alarms = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm retry = alarms.peekNextScheduledAlarm();
        // The trigger must fall 120000 ms after now, give or take 5000 ms: a trigger at now +
        // 121200 gives an error of 1200, which passes. The message shows the actual delay when it
        // fails.
        assertTrue(String.valueOf(retry.getTriggerAtMs() - now), Math.abs(retry.getTriggerAtMs() - now - 120000) < 5000);
        // A second 503 while the pause holds must not move the alarm: its trigger time stays the
        // one read after the first 503.
        assertEquals("HTTP status 503", offMain(downloadIt));
        assertEquals(retry.getTriggerAtMs(), alarms.peekNextScheduledAlarm().getTriggerAtMs());

        // The alarm's PendingIntent is fired by hand, and the main looper is idled so its receiver
        // runs before the flags are read again.
        retry.operation.send();
        shadowOf(Looper.getMainLooper()).idle();
        // Flags back at 0 show that the pause reason set by the 503 was lifted.
        assertEquals(0, uploads.getTransferFlags());
        busy.stop();
    }

    /**
     * A download of content still held (its ETag sent) that the server answers 304, without a
     * body but naming a gzip encoding, gives no content and no error.
     */
    @Test
    public void notModifiedDownloadGivesNoContent() throws Exception {
        signIn();
        final FileDetailQueryParameters download = new FileDetailQueryParameters();
        download.setListOfBranches(Collections.singletonList(new Path(app(ApiConfigManager.class).getContentServerUrl() + "a")));
        download.setTypeOfItem("DOCUMENT");
        download.setOutFile(new File(RuntimeEnvironment.getApplication().getCacheDir(), "a.txt"));
        final FileCacheInfo held = new FileCacheInfo();
        // The ETag keeps its double quotes, as an HTTP entity tag is written.
        held.setETag("\"e1\"");
        StandInApplication.standIn.stop();
        LoopbackServer server = new LoopbackServer(new URL(StandInApplication.standIn.getBaseUrl()).getPort());
        // The header names gzip although the body is empty, so there is nothing to decode; the
        // test expects neither content nor an exception.
        server.route("GET /", 304, "text/plain", "").header("Content-Encoding", "gzip");

        // getContent returning null, rather than throwing, is the expected result of the 304.
        assertNull(offMain(new Callable<Object>() {
            public Object call() throws Exception {
                return app(DownloadQueue.class).getRemoteFileManager().getContent(download, held, 0, null, new Status());
            }
        }));
        server.stop();
    }
}
