package com.bridato.syncdrive.android.ui.p2p.activities;

import android.content.Intent;
import android.os.Looper;

import com.bridato.syncdrive.android.ui.R;
import com.bridato.syncdrive.android.ui.p2p.MctScreensTestSetup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The screens the transfer service opens by action when a transfer stops: the old phone's
 * "transfer stopped" (the new phone cancelled), and the new phone's "cancel the restore?" (its
 * restore notification tapped).
 */
@RunWith(RobolectricTestRunner.class)
public class ServerTransferStoppedActivityTest {

    /** The screen the system opens for the action the service starts, as it starts it. */
    static Intent opened(String action) {
        Intent intent = new Intent(action).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setClassName(RuntimeEnvironment.getApplication(), RuntimeEnvironment.getApplication().getPackageManager()
                .resolveActivity(intent, 0).activityInfo.name);
        return intent;
    }

    @Test
    public void theStoppedTransferLeavesTheAppAndTheRestoreCanBeCancelled() throws Exception {
        MctScreensTestSetup.bindTransferService();
        // the old phone, a transfer screen (here the about page) still open below; only the button leaves
        MctAboutActivity below = Robolectric.buildActivity(MctAboutActivity.class).setup().get();
        Intent intent = opened("com.minonia.p2p.ACTION_SERVER_CANCELLED_ACTIVITY");
        assertEquals(ServerTransferStoppedActivity.class.getName(), intent.getComponent().getClassName());
        ServerTransferStoppedActivity stopped = Robolectric.buildActivity(ServerTransferStoppedActivity.class, intent).setup().get();
        stopped.onBackPressed();
        assertFalse(stopped.isFinishing());
        stopped.findViewById(R.id.dialog_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(below.isFinishing());
        assertTrue(stopped.isFinishing());

        intent = opened("com.minonia.p2p.CANCEL_RESTORE");
        assertEquals(CancelRestoreActivity.class.getName(), intent.getComponent().getClassName());
        CancelRestoreActivity cancel = Robolectric.buildActivity(CancelRestoreActivity.class, intent).setup().get();
        cancel.findViewById(R.id.positive_button).performClick();
        assertTrue(cancel.isFinishing());
    }
}
