package com.bridato.syncdrive.android.ui.atp;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.bridato.syncdrive.android.model.configuration.ApiConfigUpdater;
import com.bridato.syncdrive.android.ui.R;
import com.bridato.syncdrive.android.ui.application.StandInApplication;
import com.bridato.syncdrive.android.ui.application.SyncDriveApplication;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.minonia.auth.AuthenticationStorage;

import org.robolectric.Robolectric;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.concurrent.Callable;

/**
 * Test helper (not a test), the base of the sign-in, re-authentication and logout screen tests:
 * the app's own objects, its configuration download and sign-in, and a look at the cloud
 * stand-in's sign-in service from outside the app.
 */
public abstract class AuthScreensTestSetup {

    public static final String USER = "user@example.com";
    public static final String PASSWORD = "password1";

    /** An object of the app's graph, as SyncDrive holds it in the named field. */
    @SuppressWarnings("unchecked")
    public static <T> T app(String syncDriveField) throws Exception {
        Field field = SyncDriveApplication.getInstance().getSyncDrive().getClass().getDeclaredField(syncDriveField);
        field.setAccessible(true);
        return (T) field.get(SyncDriveApplication.getInstance().getSyncDrive());
    }

    public static AuthenticationStorage storage() throws Exception {
        return app("mAuthenticationStorage");
    }

    /** Idles the main looper until the condition holds; fails after 60 s. */
    public static void waitFor(String what, Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 60000;
        while (!condition.call()) {
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The app downloads its configuration (as its start screens do, off the main thread). */
    public static void downloadConfiguration() throws Exception {
        final ApiConfigUpdater updater = app("mApiConfigUpdater");
        final boolean[] done = new boolean[1];
        new Thread(new Runnable() {
            public void run() {
                updater.refreshConfig();
                done[0] = true;
            }
        }).start();
        waitFor("the configuration", new Callable<Boolean>() {
            public Boolean call() {
                return done[0];
            }
        });
    }

    /** The default user signs in through the sign-in screen, which starts when given a password. */
    public static void signIn() throws Exception {
        downloadConfiguration();
        storage().setLoginId(USER);
        final AtpAuthActivity screen = Robolectric.buildActivity(AtpAuthActivity.class,
                new Intent().putExtra("userPassword", PASSWORD)).setup().get();
        waitUntilFinishing(screen);
        assertTrue(storage().isAuthenticated());
    }

    /** The sign-in screen started with the intent, the user and password typed in. */
    public static AtpAuthActivity typed(Intent intent, String user, String password) {
        AtpAuthActivity screen = Robolectric.buildActivity(AtpAuthActivity.class, intent).setup().get();
        ((TextView) screen.findViewById(R.id.Q)).setText(user);
        ((TextView) screen.findViewById(R.id.J)).setText(password);
        return screen;
    }

    public static void waitUntilFinishing(final android.app.Activity screen) throws Exception {
        waitFor(screen.getClass().getSimpleName() + " to finish", new Callable<Boolean>() {
            public Boolean call() {
                return screen.isFinishing();
            }
        });
    }

    /** The HTTP status the stand-in's sign-in service answers the given form with. */
    public static int atp(String... form) throws Exception {
        return atpReply(form).get("status").getAsInt();
    }

    /** The stand-in's sign-in reply to the given form (JSON), with its HTTP status as "status". */
    public static JsonObject atpReply(String... form) throws Exception {
        StringBuilder body = new StringBuilder();
        for (int i = 0; i < form.length; i += 2) {
            body.append(i == 0 ? "" : "&").append(form[i]).append('=').append(URLEncoder.encode(form[i + 1], "UTF-8"));
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(StandInApplication.standIn.getBaseUrl()
                + "/atp/oauth2/sessions").openConnection();
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = connection.getOutputStream()) {
            out.write(body.toString().getBytes("UTF-8"));
        }
        int status = connection.getResponseCode();
        InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
        JsonObject reply = new JsonParser().parse(new InputStreamReader(in, "UTF-8")).getAsJsonObject();
        in.close();
        reply.addProperty("status", status);
        return reply;
    }

    /** Whether the stand-in signs the user in with the password. */
    public static boolean cloudAccepts(String user, String password) throws Exception {
        return atp("grant_type", "client_credentials", "client_id", user, "client_secret", password) == 200;
    }
}
