/*
 * Tests the receiver for the app's LOGOUT broadcast, starting each test from a signed-in user with
 * the app's signing certificate set in its package info. A broadcast carrying that certificate
 * must start WipeService, which the test runs by hand; after that the splash opens, local sign-in
 * state and preferences are gone, and the cloud rejects the old refresh token. A broadcast
 * carrying another certificate must start nothing and leave the user signed in, checked only after
 * the main looper and the AsyncTask serial executor have drained.
 */
package com.bridato.syncdrive.android.ui.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.Signature;
import android.os.AsyncTask;
import android.os.Looper;

import com.bridato.syncdrive.android.model.configuration.ApiConfigManager;
import com.bridato.syncdrive.android.ui.application.StandInApplication;
import com.bridato.syncdrive.android.ui.atp.AuthScreensTestSetup;
import com.bridato.syncdrive.android.ui.nab.NabSplashLogoActivity;
import com.bridato.syncdrive.android.ui.util.WipeService;
import com.minonia.storage.preferences.PreferencesEndPoint;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
@Config(application = StandInApplication.class)
public class LogoutReceiverTest extends AuthScreensTestSetup {

    /**
     * Set as the package's signature in setUp and sent in the broadcast by the logout test, so the
     * two match.
     */
    static final Signature APP_CERTIFICATE = new Signature("0123456789abcdef");

    final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        // the installed app's signing certificate, which its own broadcasts carry
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
                new Signature[] {APP_CERTIFICATE};
        // signIn comes from AuthScreensTestSetup and gives storage() an authenticated user with a
        // session key.
        signIn();
    }

    Intent logout(Signature certificate) {
        // The action is the package name plus ".LOGOUT", and the certificate travels as its byte
        // form under "cert_bytes".
        return new Intent(app.getPackageName() + ".LOGOUT").putExtra("cert_bytes", certificate.toByteArray());
    }

    /** The app's LOGOUT broadcast signs the user out at the cloud, wipes the local data and reopens the splash. */
    @Test
    public void logoutSignsOutWipesAndReopensTheSplash() throws Exception {
        final String lcid = storage().getDeviceId();
        final String refreshToken = app(ApiConfigManager.class).getSessionKey();
        PreferencesEndPoint preferences = app(PreferencesEndPoint.class);
        preferences.putString("user_setting", "kept until the wipe");
        // A 200 here shows the refresh token is valid before the logout, so the later 401 can only
        // come from the logout.
        assertEquals(200, atp("grant_type", "refresh_token", "refresh_token", refreshToken, "client_id", lcid));

        // sendBroadcast returns before the receiver runs, hence the polling below.
        app.sendBroadcast(logout(APP_CERTIFICATE));
        final Intent[] started = new Intent[1];
        waitFor("the wipe service", new Callable<Boolean>() {
            public Boolean call() {
                return (started[0] = shadowOf(app).getNextStartedService()) != null;
            }
        });
        assertEquals(WipeService.class.getName(), started[0].getComponent().getClassName());
        // Robolectric only records a started service, so the test creates WipeService and delivers
        // its start command (flags 0, start id 1) itself.
        Robolectric.buildService(WipeService.class, started[0]).create().startCommand(0, 1);
        waitFor("the splash", new Callable<Boolean>() {
            public Boolean call() {
                return (started[0] = shadowOf(app).getNextStartedActivity()) != null;
            }
        });

        assertEquals(NabSplashLogoActivity.class.getName(), started[0].getComponent().getClassName());
        assertFalse(storage().isAuthenticated());
        // An emptied token counts as signed out, just like a null one.
        assertTrue(storage().getToken() == null || storage().getToken().isEmpty());
        assertNull(preferences.getString("user_setting"));
        // The splash opening does not prove the cloud has ended the session yet, so the refresh is
        // retried until it answers 401.
        waitFor("the cloud to end the session", new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return atp("grant_type", "refresh_token", "refresh_token", refreshToken, "client_id", lcid) == 401;
            }
        });
    }

    /** A LOGOUT broadcast carrying another app's certificate is ignored. */
    @Test
    public void aLogoutFromAnotherAppIsIgnored() throws Exception {
        // The same action but with a certificate that differs from the package's signature.
        app.sendBroadcast(logout(new Signature("fedcba9876543210")));
        // Runs the receiver on the main looper before the executor is drained below.
        shadowOf(Looper.getMainLooper()).idle();
        // a logout task would run on the serial executor before this one
        final boolean[] flushed = new boolean[1];
        // SERIAL_EXECUTOR runs tasks one at a time in submission order, so once this runnable has
        // run, any earlier logout task has finished too.
        AsyncTask.SERIAL_EXECUTOR.execute(new Runnable() {
            public void run() {
                flushed[0] = true;
            }
        });
        waitFor("the background tasks", new Callable<Boolean>() {
            public Boolean call() {
                return flushed[0];
            }
        });

        assertNull(shadowOf(app).getNextStartedService());
        assertTrue(storage().isAuthenticated());
    }
}
