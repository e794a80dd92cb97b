package com.bridato.syncdrive.android.ui.p2p.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.bridato.syncdrive.android.model.p2p.contenttransfer.util.MobileContentTransferUtils;
import com.bridato.syncdrive.android.ui.R;
import com.bridato.syncdrive.android.ui.p2p.MctScreensTestSetup;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import static com.bridato.syncdrive.android.ui.application.ScreensTestSetup.nextStarted;
import static com.bridato.syncdrive.android.ui.application.ScreensTestSetup.waitFor;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The new phone: Stop during the transfer. In a class (and so a test JVM) of its own: the
 * transfer's threads outlive the test and slow the next test's connect.
 */
@RunWith(RobolectricTestRunner.class)
public class MCTQRCodeScanningStopTest {

    final MctScreensTestSetup setup = new MctScreensTestSetup();

    @After
    public void tearDown() throws Exception {
        setup.stopOldPhone();
    }

    /** Stop during the transfer cancels it: the old phone is told and the stopped summary opens. */
    @Test
    public void aStopDuringTheTransferCancelsIt() throws Exception {
        List<File> photos = new ArrayList<>();
        for (int i = 0; i < 40; i++) {
            photos.add(setup.content.addFile("DCIM/p" + i + ".jpg", new String(new char[1 << 20]), true));
        }
        MCTQRCodeScanningTest.scanned(setup).findViewById(R.id.transfer_button).performClick();
        ActivityController<ClientInProgressActivity> screen = Robolectric.buildActivity(ClientInProgressActivity.class,
                nextStarted(ClientInProgressActivity.class.getName()));
        ClientInProgressActivity progress = screen.get();
        // the user presses Stop once the screen shows the transfer moving
        setup.app.registerReceiver(new BroadcastReceiver() {
            boolean pressed;

            public void onReceive(Context context, Intent intent) {
                if (!pressed) {
                    pressed = true;
                    progress.findViewById(R.id.hy).performClick();
                }
            }
        }, new IntentFilter("com.minonia.p2p.TRANSFER_PROGRESS"));
        screen.setup();

        // the stopped summary opens here and the old phone is told, in either order
        List<String> started = new ArrayList<>();
        waitFor(() -> {
            for (Intent next; (next = shadowOf(setup.app).getNextStartedActivity()) != null; ) {
                started.add(next.getComponent() != null ? next.getComponent().getClassName() : next.getAction());
            }
            return started.contains(ClientTransferStoppedSummaryActivity.class.getName())
                    && started.contains("com.minonia.p2p.ACTION_SERVER_CANCELLED_ACTIVITY");
        });
        waitFor(() -> !progress.transferService.isTransferInProgress());
        // the photos after the stop are not fetched
        int fetched = 0;
        for (File photo : photos) {
            fetched += new File(MobileContentTransferUtils.getSyncFolder(), photo.getAbsolutePath()).exists() ? 1 : 0;
        }
        assertTrue(fetched + " fetched", fetched < photos.size());
    }
}
