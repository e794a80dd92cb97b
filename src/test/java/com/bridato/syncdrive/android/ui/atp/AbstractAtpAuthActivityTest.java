package com.bridato.syncdrive.android.ui.atp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.bridato.syncdrive.android.ui.application.StandInApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
@Config(application = StandInApplication.class)
public class AbstractAtpAuthActivityTest extends AuthScreensTestSetup {

    /**
     * Ends as soon as the dialog is hidden, so it only means anything if the request has already
     * shown the dialog.
     */
    static void waitForTheReply(final AtpAuthActivity screen) throws Exception {
        waitFor("the reply", new Callable<Boolean>() {
            public Boolean call() {
                return !screen.progressDialog.isShowing();
            }
        });
    }

    /**
     * A new account is provisioned and signed in; change password is refused with a wrong
     * current password and confirmed with the right one; forgot password has the cloud send a code.
     */
    @Test
    public void provisionChangePasswordAndForgotPassword() throws Exception {
        downloadConfiguration();
        AtpAuthActivity screen = typed(new Intent(), "new@example.com", "secret-2");
        screen.startProvision();
        waitUntilFinishing(screen);
        assertTrue(cloudAccepts("new@example.com", "secret-2"));
        assertTrue(storage().isAuthenticated());
        assertEquals("new@example.com", storage().getLoginId());

        // A wrong current password gets a reply but leaves the screen open.
        screen = typed(new Intent(), "new@example.com", "not-mine");
        screen.startChangePassword();
        waitForTheReply(screen);
        assertFalse(screen.isFinishing());
        // A new screen is built because the earlier one is finishing.
        screen = typed(new Intent(), "new@example.com", "secret-2");
        screen.startChangePassword();
        waitUntilFinishing(screen);

        PrintStream out = System.out;
        ByteArrayOutputStream cloudOut = new ByteArrayOutputStream();
        System.setOut(new PrintStream(cloudOut, true));
        try {
            screen = typed(new Intent(), USER, "");
            screen.startForgotPassword();
            waitForTheReply(screen);
        } finally {
            System.setOut(out);
        }
        assertTrue(cloudOut.toString(), cloudOut.toString().contains("password reset code for " + USER));
        // No other dialog, such as an error warning, appeared after the progress dialog.
        assertSame(screen.progressDialog, ShadowDialog.getLatestDialog());
    }
}
