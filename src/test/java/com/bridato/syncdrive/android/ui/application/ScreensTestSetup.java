package com.bridato.syncdrive.android.ui.application;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bridato.syncdrive.android.model.configuration.ApiConfigUpdater;
import com.bridato.syncdrive.android.model.permission.CommonPermissionConstants;
import com.bridato.syncdrive.android.ui.R;
import com.bridato.syncdrive.android.ui.atp.AtpAuthActivity;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.minonia.auth.AuthenticationStorage;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import javax.inject.Inject;

/**
 * Test helper (not a test) of the screen tests, with {@link StandInApplication}: the app's objects
 * from its graph, its configuration download and the default user's sign-in through the sign-in
 * screen, waits while the main looper runs, and the cloud stand-in seen from outside the app (other
 * users and devices of the cloud) over HTTP.
 */
public class ScreensTestSetup {

    public static final String USER = "user@example.com";
    public static final String PASSWORD = "password1";

    /** A user of the stand-in as another device sees it: its id and access token. */
    public static final class Account {
        public final String lcid;
        public final String token;

        Account(String lcid, String token) {
            this.lcid = lcid;
            this.token = token;
        }
    }

    /** A base of test classes that use it throughout. */
    protected ScreensTestSetup() {
    }

    /** The object of that type the app's graph gave SyncDrive. */
    public static <T> T app(Class<T> type) {
        SyncDrive syncDrive = SyncDriveApplication.getInstance().getSyncDrive();
        for (Field field : SyncDrive.class.getDeclaredFields()) {
            if (field.isAnnotationPresent(Inject.class) && type.isAssignableFrom(field.getType())) {
                try {
                    field.setAccessible(true);
                    return type.cast(field.get(syncDrive));
                } catch (IllegalAccessException e) {
                    throw new AssertionError(e);
                }
            }
        }
        throw new AssertionError("SyncDrive holds no " + type);
    }

    /** The target with its @Inject members set from the app's object graph. */
    public static <T> T injected(T target) {
        SyncDriveApplication.getInstance().inject(target);
        return target;
    }

    public static AuthenticationStorage storage() {
        return app(AuthenticationStorage.class);
    }

    /** The app downloads its configuration, as its start screens do (off the main thread). */
    public static void downloadConfiguration() throws Exception {
        assertTrue("configuration downloaded", offMain(new Callable<Boolean>() {
            public Boolean call() {
                return app(ApiConfigUpdater.class).refreshConfig();
            }
        }));
    }

    /**
     * The app downloads its configuration and the default user signs in on the sign-in screen;
     * returns once the app counts as signed in.
     */
    public static void signIn() throws Exception {
        downloadConfiguration();
        signInThrough(new Intent());
        waitFor("sign-in", new Callable<Boolean>() {
            public Boolean call() {
                return SyncDriveApplication.getInstance().getSyncDrive().isProvisioned();
            }
        });
    }

    /** The user granted the app's primary permissions at its first start, then signed in. */
    public static void signInGranted() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                new CommonPermissionConstants().getPrimaryPermissions());
        signIn();
    }

    /** The default user types the name and password into the sign-in screen the intent opens. */
    public static void signInThrough(Intent signInScreen) throws Exception {
        final AtpAuthActivity screen = typed(signInScreen, USER, PASSWORD);
        screen.findViewById(R.id.positive_button).performClick();
        waitFor("sign-in screen to finish", new Callable<Boolean>() {
            public Boolean call() {
                return screen.isFinishing();
            }
        });
    }

    /** The sign-in screen started with the intent, the user and password typed in. */
    public static AtpAuthActivity typed(Intent intent, String user, String password) {
        AtpAuthActivity screen = Robolectric.buildActivity(AtpAuthActivity.class, intent).setup().get();
        ((TextView) screen.findViewById(R.id.Q)).setText(user);
        ((TextView) screen.findViewById(R.id.J)).setText(password);
        return screen;
    }

    public static void waitFor(Callable<Boolean> condition) throws Exception {
        waitFor("condition", condition);
    }

    /**
     * Runs the main looper, its clock moving on so that delayed work runs too, until the condition
     * holds; fails after 60 s.
     */
    public static void waitFor(String what, Callable<Boolean> condition) throws Exception {
        long end = System.nanoTime() + TimeUnit.SECONDS.toNanos(60);
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (Boolean.TRUE.equals(condition.call())) {
                return;
            }
            if (System.nanoTime() > end) {
                throw new AssertionError("not within 60 s: " + what);
            }
            shadowOf(Looper.getMainLooper()).idleFor(20, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
    }

    /** Runs a blocking call of the app off the main thread while the main looper runs. */
    public static <T> T offMain(final Callable<T> call) throws Exception {
        final AtomicReference<Object[]> outcome = new AtomicReference<>();
        new Thread(new Runnable() {
            public void run() {
                try {
                    outcome.set(new Object[] {call.call(), null});
                } catch (Throwable t) {
                    outcome.set(new Object[] {null, t});
                }
            }
        }).start();
        waitFor("the app's call", new Callable<Boolean>() {
            public Boolean call() {
                return outcome.get() != null;
            }
        });
        if (outcome.get()[1] instanceof Exception) {
            throw (Exception) outcome.get()[1];
        }
        if (outcome.get()[1] != null) {
            throw new AssertionError(outcome.get()[1]);
        }
        @SuppressWarnings("unchecked")
        T result = (T) outcome.get()[0];
        return result;
    }

    /** The next screen the app starts, waited for. */
    public static Intent nextStarted() throws Exception {
        return nextStarted(null);
    }

    /**
     * Waits for the app to start an activity of this class, or with this action, and returns its
     * intent; the activities started before it are passed over.
     */
    public static Intent nextStarted(final String name) throws Exception {
        final Intent[] next = new Intent[1];
        waitFor("a screen " + name, new Callable<Boolean>() {
            public Boolean call() {
                next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
                return next[0] != null && (name == null || name.equals(next[0].getAction())
                        || next[0].getComponent() != null && name.equals(next[0].getComponent().getClassName()));
            }
        });
        return next[0];
    }

    /** Whether a visible text view under view shows text. */
    public static boolean shows(View view, String text) {
        if (view == null || view.getVisibility() != View.VISIBLE) {
            return false;
        }
        if (view instanceof TextView) {
            return text.equals(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** A new user of the cloud, signed in over HTTP. */
    public static Account newAccount(String login, String password) throws Exception {
        call("POST", "/atp/provision", null, "application/x-www-form-urlencoded",
                "email=" + enc(login) + "&accountPassword=" + enc(password));
        return account(login, password);
    }

    /** A user signed in over HTTP (a session of its own, beside the app's). */
    public static Account account(String login, String password) throws Exception {
        JsonObject session = JsonParser.parseString(call("POST", "/atp/oauth2/sessions", null,
                "application/x-www-form-urlencoded", "grant_type=password&client_id=" + enc(login) + "&client_secret="
                        + enc(password))).getAsJsonObject();
        return new Account(session.get("lcid").getAsString(), session.get("access_token").getAsString());
    }

    /**
     * The owner backs pictures (names) up to its vault and shares them with the member (an e-mail
     * address); returns the share's uid.
     */
    public static String share(Account owner, String member, String name, String... pictures) throws Exception {
        StringBuilder xml = new StringBuilder("<share xmlns=\"http://cloud.share.bridato.com/ns/1.0\"><name>" + name
                + "</name><visibility>private</visibility><member><email>" + member + "</email></member>");
        for (String picture : pictures) {
            String token = backUp(owner, "/Pictures", picture, picture.getBytes(StandardCharsets.UTF_8));
            xml.append("<resource><name>").append(picture).append("</name><type>file</type><subType>image</subType>"
                    + "<mimeType>image/jpeg</mimeType><contentToken>").append(token).append("</contentToken><location>Default:/Pictures/")
                    .append(picture).append("</location></resource>");
        }
        String reply = call("POST", "/cs/user/" + owner.lcid + "/shares", owner.token,
                "application/vnd.bridato.cloud.share-1.0+xml", xml.append("</share>").toString());
        return reply.substring(reply.indexOf("<uid>") + 5, reply.indexOf("</uid>"));
    }

    /** The number of shares of the filter (inbound, outbound, unviewed) the account sees. */
    public static int shareCount(Account account, String filter) throws Exception {
        String reply = call("GET", "/cs/shares/count?filter=" + filter, account.token, null, null);
        return Integer.parseInt(reply.replaceAll("<[^>]*>", "").trim());
    }

    /**
     * Puts a file into the account's vault (repository Default) at folder/name, as a backup would;
     * returns its content token.
     */
    public static String backUp(Account account, String folder, String name, byte[] data) throws Exception {
        byte[] hash = MessageDigest.getInstance("SHA-256").digest(data);
        StringBuilder checksum = new StringBuilder();
        for (byte b : hash) {
            checksum.append(String.format("%02x", b));
        }
        String boundary = "standinboundary";
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        body.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"files\"\r\n\r\n<files xmlns=\""
                + "http://dv.bridato.com/ns/1.0\"><file><name>" + name + "</name><parentPath>" + folder
                + "</parentPath><checksum>" + checksum + "</checksum></file></files>\r\n--" + boundary
                + "\r\nContent-Disposition: form-data; name=\"" + checksum + "\"\r\n\r\n").getBytes(StandardCharsets.UTF_8));
        body.write(data);
        body.write(("\r\n--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8));
        String reply = request("POST", "/dv/api/user/" + account.lcid + "/repository/Default/file", account.token,
                "multipart/form-data; boundary=" + boundary, body.toByteArray());
        return reply.substring(reply.indexOf("<contentToken>") + 14, reply.indexOf("</contentToken>"));
    }

    /** Sends a request to the stand-in; returns the reply body, throws for an error status. */
    public static String call(String method, String path, String token, String type, String body) throws Exception {
        return request(method, path, token, type, body != null ? body.getBytes(StandardCharsets.UTF_8) : null);
    }

    /** Sends a request to the stand-in; returns the reply body, throws for an error status. */
    public static String request(String method, String path, String token, String type, byte[] body)
            throws Exception {
        String[] reply = reply(method, path, token, type, body);
        if (Integer.parseInt(reply[0]) >= 400) {
            throw new AssertionError(method + " " + path + ": " + reply[0] + " " + reply[1]);
        }
        return reply[1];
    }

    /** Sends a request to the stand-in; returns its status and its body. */
    public static String[] reply(String method, String path, String token, String type, byte[] body)
            throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(StandInApplication.standIn.getBaseUrl() + path)
                .openConnection();
        connection.setRequestMethod(method);
        if (token != null) {
            connection.setRequestProperty("Authorization", "NWB token=\"" + token + "\" authVersion=\"1.0\"");
        }
        if (body != null) {
            connection.setRequestProperty("Content-Type", type);
            connection.setDoOutput(true);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body);
            }
        }
        int status = connection.getResponseCode();
        ByteArrayOutputStream reply = new ByteArrayOutputStream();
        try (InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream()) {
            byte[] buffer = new byte[8192];
            for (int n; in != null && (n = in.read(buffer)) > 0; ) {
                reply.write(buffer, 0, n);
            }
        }
        return new String[] {String.valueOf(status), new String(reply.toByteArray(), StandardCharsets.UTF_8)};
    }

    private static String enc(String value) throws Exception {
        return URLEncoder.encode(value, "UTF-8");
    }
}
