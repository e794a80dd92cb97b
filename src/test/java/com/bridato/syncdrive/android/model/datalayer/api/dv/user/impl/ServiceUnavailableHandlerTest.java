package com.bridato.syncdrive.android.model.datalayer.api.dv.user.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.os.Looper;

import com.bridato.rest.LoopbackServer;
import com.bridato.syncdrive.android.model.transport.UploadQueue;
import com.bridato.syncdrive.android.ui.application.SyncDrive;
import com.bridato.syncdrive.android.ui.application.SyncDriveApplication;
import com.minonia.android.transport.http.HttpRequest;
import com.minonia.android.transport.http.HttpRequestData;
import com.minonia.android.transport.http.HttpResponseData;
import com.minonia.cloudsdk.api.CloudSDK;
import com.minonia.util.LogImpl;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.lang.reflect.Field;

import dagger.ObjectGraph;

@RunWith(RobolectricTestRunner.class)
public class ServiceUnavailableHandlerTest {

    LoopbackServer server;

    @After
    public void close() throws Exception {
        server.stop();
        try {
            CloudSDK.closeInstance();
        } catch (IllegalArgumentException leftOver) {
            // the app reused an instance an earlier test left; closing still clears it
        }
    }

    /**
     * A 503 from the vault with Retry-After pauses the app's upload queue (reason 0x400) and arms an
     * alarm for the retry time; a second 503 leaves that alarm as it is; when the alarm goes off,
     * its receiver lifts the pause so the uploads go on.
     */
    @Test
    public void serviceUnavailablePausesUploadsUntilRetryAfter() throws Exception {
        server = new LoopbackServer();
        server.route("GET /dv", 503, "text/plain", "busy").header("Retry-After", "120");
        Context context = RuntimeEnvironment.getApplication();
        Field graph = SyncDrive.class.getDeclaredField("objectGraph");
        graph.setAccessible(true);
        ServiceUnavailableHandler handler = ((ObjectGraph) graph.get(SyncDriveApplication.getInstance().getSyncDrive()))
                .get(ServiceUnavailableHandler.class);
        ServiceUnavailableHandler.AlarmReceiver receiver = new ServiceUnavailableHandler.AlarmReceiver();
        SyncDriveApplication.getInstance().inject(receiver);
        UploadQueue uploads = receiver.mUploadQueue;
        HttpResponseData reply = new HttpRequest(new LogImpl()).get(new HttpRequestData(server.url("/dv/api/file")));
        long now = System.currentTimeMillis();

        assertTrue(handler.handleHttpData(context, reply));
        assertEquals(0x400, uploads.getTransferFlags());
        ShadowAlarmManager alarms = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm retry = alarms.peekNextScheduledAlarm();
        assertTrue(String.valueOf(retry.getTriggerAtMs() - now), Math.abs(retry.getTriggerAtMs() - now - 120000) < 5000);
        assertTrue(handler.handleHttpData(context, reply));
        assertEquals(1, alarms.getScheduledAlarms().size());
        assertEquals(retry.getTriggerAtMs(), alarms.peekNextScheduledAlarm().getTriggerAtMs());

        retry.operation.send();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, uploads.getTransferFlags());
    }
}
