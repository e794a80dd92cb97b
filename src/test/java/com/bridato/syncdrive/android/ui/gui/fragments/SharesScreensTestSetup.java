package com.bridato.syncdrive.android.ui.gui.fragments;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;

import com.bridato.syncdrive.android.ui.R;
import com.bridato.syncdrive.android.ui.application.StandInApplication;
import com.bridato.syncdrive.android.ui.application.SyncDriveApplication;
import com.bridato.syncdrive.android.ui.atp.AtpAuthActivity;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.minonia.cloudsdk.api.CloudSDK;
import com.minonia.cloudsdk.api.configuration.ConfigurationException;
import com.minonia.cloudsdk.api.configuration.IConfigInfo;
import com.minonia.cloudsdk.api.configuration.IConfigurationManager;
import com.minonia.cloudsdk.impl.PDStorageControllerFactory;
import com.minonia.cloudsdk.impl.pdstorage.cloudshare.api.db.helper.CsDatabaseHelper;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowStatFs;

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

/**
 * Test helper (not a test) for the share and restore screens: the app of StandInApplication signed
 * in through its own sign-in screen, and the cloud stand-in seen from outside the app (another user
 * who shares with the app's user, another phone of the user that backed files up), over HTTP.
 */
public final class SharesScreensTestSetup {

    public static final String USER = "user@example.com";
    public static final String PASSWORD = "password1";
    static final String CS_NS = "http://cloud.share.bridato.com/ns/1.0";

    /** A user of the stand-in as another device sees it: its id and access token. */
    public static final class Account {
        public final String lcid;
        public final String token;

        Account(String lcid, String token) {
            this.lcid = lcid;
            this.token = token;
        }
    }

    private SharesScreensTestSetup() {
    }

    /**
     * The app downloads its configuration (CloudSDK retrieveConfig) and the user signs in on the
     * sign-in screen; returns once the app counts as signed in.
     */
    public static void signIn() throws Exception {
        // Robolectric's StatFs reports no free space for unknown paths: give the file system room
        ShadowStatFs.registerStats("/", 1 << 20, 1 << 20, 1 << 20);
        // static singletons of a test before would still use its stand-in: the storage controllers
        // (built with its address) and the share cache's database helper
        PDStorageControllerFactory.close();
        Field cache = CsDatabaseHelper.class.getDeclaredField("singleton");
        cache.setAccessible(true);
        cache.set(null, null);
        final AtomicReference<Object> config = new AtomicReference<Object>();
        CloudSDK.getInstance().getConfigurationManager().retrieveConfig(StandInApplication.standIn.getConfigUrl(),
                new IConfigurationManager.IConfigurationCallback() {
                    @Override
                    public void onSuccess(IConfigInfo info) {
                        config.compareAndSet(null, info);
                    }

                    @Override
                    public void onError(ConfigurationException e) {
                        config.compareAndSet(null, e);
                    }
                });
        waitFor("configuration", new Callable<Boolean>() {
            public Boolean call() {
                return config.get() != null;
            }
        });
        if (config.get() instanceof Exception) {
            throw (Exception) config.get();
        }
        AtpAuthActivity auth = Robolectric.buildActivity(AtpAuthActivity.class).setup().get();
        ((TextView) auth.findViewById(R.id.Q)).setText(USER);
        ((TextView) auth.findViewById(R.id.J)).setText(PASSWORD);
        auth.findViewById(R.id.positive_button).performClick();
        waitFor("sign-in", new Callable<Boolean>() {
            public Boolean call() {
                return SyncDriveApplication.getInstance().getSyncDrive().isProvisioned();
            }
        });
        // StandInApplication's debug properties file (read at the start) is named as the app's
        // download folder files/CloudSDK, which then can't be made: it goes once it has been read
        new java.io.File(org.robolectric.RuntimeEnvironment.getApplication().getFilesDir(), "CloudSDK").delete();
    }

    /** Idles the main looper until the condition holds; fails after 60 s. */
    public static void waitFor(String what, Callable<Boolean> condition) throws Exception {
        long end = System.nanoTime() + TimeUnit.SECONDS.toNanos(60);
        while (!condition.call()) {
            if (System.nanoTime() > end) {
                throw new AssertionError("no " + what + " within 60 s");
            }
            // the clock moves on too, so that delayed work (view layout frames) runs
            shadowOf(Looper.getMainLooper()).idleFor(20, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The list (or grid) of the listing page (a CursorDataViewFragment) of that type on the screen. */
    public static AbsListView list(FragmentActivity screen, String type) {
        for (Fragment fragment : screen.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof CursorDataViewFragment
                    && type.equals(((CursorDataViewFragment<?>) fragment).queryDto.getTypeOfItem())) {
                CursorDataViewFragment<?> page = (CursorDataViewFragment<?>) fragment;
                return page.viewMode == 1 ? page.gridView : page.listView;
            }
        }
        throw new AssertionError("no " + type + " listing");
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
        StringBuilder xml = new StringBuilder("<share xmlns=\"" + CS_NS + "\"><name>" + name + "</name>"
                + "<visibility>private</visibility><member><email>" + member + "</email></member>");
        for (String picture : pictures) {
            String token = backUp(owner, "/Pictures", picture, picture.getBytes(StandardCharsets.UTF_8));
            xml.append("<resource><name>").append(picture).append("</name><type>file</type><subType>picture</subType>"
                    + "<mimeType>image/jpeg</mimeType><contentToken>").append(token).append("</contentToken></resource>");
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

    private static String request(String method, String path, String token, String type, byte[] body) throws Exception {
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
        String text = new String(reply.toByteArray(), StandardCharsets.UTF_8);
        if (status >= 400) {
            throw new AssertionError(method + " " + path + ": " + status + " " + text);
        }
        return text;
    }

    private static String enc(String value) throws Exception {
        return URLEncoder.encode(value, "UTF-8");
    }
}
