/*
 * Tests that the sync engine's ACTION_SYNC_PENDING broadcast to this app starts the app's sync
 * service, with the account name copied over, the SYNC_RECEIVER flag set and the original
 * broadcast attached as OP_TRIGGER.
 */
package com.bridato.syncdrive.android.ui.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.bridato.syncdrive.android.model.util.sync.SyncService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SyncReceiverTest {

    /**
     * A sync-pending broadcast of the sync engine reaches the receiver of the manifest, which
     * starts the app's sync service for the account, with the trigger attached.
     */
    @Test
    public void aPendingSyncStartsTheSyncService() {
        Application app = RuntimeEnvironment.getApplication();
        // setPackage confines delivery to this app, so only its own manifest receivers can get the
        // broadcast.
        app.sendBroadcast(new Intent("com.minonia.android.sync.notifications.ACTION_SYNC_PENDING")
                .setPackage(app.getPackageName()).putExtra("com.minonia.android.sync.extra.ACCOUNT_NAME", "user@example.com"));
        // The receiver runs on the main looper, so the looper is idled before the started service
        // is read.
        shadowOf(Looper.getMainLooper()).idle();

        Intent start = shadowOf(app).getNextStartedService();
        // The started intent is resolved through the package manager, so the check holds whether
        // the receiver names the service directly or by action.
        assertEquals(SyncService.class.getName(),
                app.getPackageManager().resolveService(start, 0).serviceInfo.name);
        assertEquals("user@example.com", start.getStringExtra("com.minonia.android.sync.extra.ACCOUNT_NAME"));
        assertTrue(start.getBooleanExtra("SYNC_RECEIVER", false));
        // OP_TRIGGER holds the broadcast that set the sync off, seen here by its action.
        assertEquals("com.minonia.android.sync.notifications.ACTION_SYNC_PENDING",
                ((Intent) start.getParcelableExtra("OP_TRIGGER")).getAction());
    }
}
