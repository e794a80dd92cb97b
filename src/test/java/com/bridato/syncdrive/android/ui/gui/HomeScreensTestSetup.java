package com.bridato.syncdrive.android.ui.gui;

import android.os.Looper;

import com.bridato.syncdrive.android.model.configuration.ApiConfigManager;
import com.bridato.syncdrive.android.model.configuration.ApiConfigUpdater;
import com.bridato.syncdrive.android.model.permission.CommonPermissionConstants;
import com.bridato.syncdrive.android.ui.application.StandInApplication;
import com.bridato.syncdrive.android.ui.application.SyncDrive;
import com.bridato.syncdrive.android.ui.application.SyncDriveApplication;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.minonia.auth.AuthenticationStorage;
import com.minonia.cloudsdk.api.CloudSDK;
import com.minonia.cloudsdk.api.authentication.AuthenticationException;
import com.minonia.cloudsdk.api.authentication.EAuthenticationKey;
import com.minonia.cloudsdk.api.authentication.IAuthenticationInfo;
import com.minonia.cloudsdk.api.authentication.IAuthenticationManager;

import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import javax.inject.Inject;

import static org.robolectric.Shadows.shadowOf;

/**
 * Test helper (not a test) for the home, navigation, about and thumbnail screens: the app
 * (StandInApplication) with its configuration downloaded by its own updater, the user signed in
 * through the CloudSDK and recorded as the sign-in screen records it, the app's permissions
 * granted; the app's objects from its graph, requests to the cloud stand-in as the signed-in user,
 * and waits while the main looper runs.
 */
public class HomeScreensTestSetup {

    public final SyncDrive syncDrive = SyncDriveApplication.getInstance().getSyncDrive();
    public final String lcid;
    public final String token;

    public HomeScreensTestSetup() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                new CommonPermissionConstants().getPrimaryPermissions());
        offMain(new Callable<Boolean>() {
            public Boolean call() {
                return app(ApiConfigUpdater.class).refreshConfig();
            }
        });
        final AtomicReference<Object> result = new AtomicReference<>();
        IAuthenticationManager auth = CloudSDK.getInstance().getAuthenticationManager();
        auth.authenticate(EAuthenticationKey.LOGIN, "user@example.com", "password1",
                new IAuthenticationManager.IAuthenticationCallback() {
                    public void onSuccess(IAuthenticationInfo info) {
                        result.set(info);
                    }

                    public void onError(AuthenticationException e) {
                        result.set(e);
                    }
                });
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return result.get() != null;
            }
        });
        if (result.get() instanceof Exception) {
            throw (Exception) result.get();
        }
        // what the sign-in screen records on success
        IAuthenticationInfo info = (IAuthenticationInfo) result.get();
        lcid = info.getUserid();
        token = auth.getAuthenticationInfo().getAccessInfo("1").getAccessToken();
        app(ApiConfigManager.class).onAuthSuccess();
        AuthenticationStorage storage = app(AuthenticationStorage.class);
        storage.setDeviceId(lcid);
        storage.setToken(token);
        storage.setLoginId(info.getEmail());
        storage.setAuthenticated(true);
        syncDrive.onAuthenticated();
    }

    /** The object of that type the app's graph gave SyncDrive. */
    public <T> T app(Class<T> type) {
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

    /**
     * Another user of the cloud (ann@example.org) stores a file and shares it with the signed-in
     * user, as the other user's app would.
     */
    public void friendShares(String file, String mimeType, String subType, byte[] content) throws Exception {
        try {
            call(null, "POST", "/atp/provision", "application/x-www-form-urlencoded",
                    "email=ann%40example.org&accountPassword=password2".getBytes("UTF-8"));
        } catch (AssertionError exists) {
            // provisioned by an earlier share
        }
        JsonObject session = JsonParser.parseString(call(null, "POST", "/atp/oauth2/sessions",
                "application/x-www-form-urlencoded", ("grant_type=password&client_id=ann%40example.org"
                        + "&client_secret=password2").getBytes("UTF-8"))).getAsJsonObject();
        String friend = session.get("lcid").getAsString();
        String friendToken = session.get("access_token").getAsString();
        String contentToken = JsonParser.parseString(call(friendToken, "POST", "/osg/user/" + friend + "/objects?name="
                + file, mimeType, content)).getAsJsonObject().get("contentToken").getAsString();
        call(friendToken, "POST", "/cs/user/" + friend + "/shares", "application/vnd.bridato.cloud.share-1.0+xml",
                ("<share xmlns=\"http://cloud.share.bridato.com/ns/1.0\"><name>" + file + "</name>"
                        + "<member><email>user@example.com</email></member><resource><name>" + file
                        + "</name><type>file</type><subType>" + subType + "</subType><mimeType>" + mimeType
                        + "</mimeType><contentToken>" + contentToken + "</contentToken></resource></share>")
                        .getBytes("UTF-8"));
    }

    /**
     * A request to the cloud stand-in as the signed-in user ("{lcid}" in the path is the user's id);
     * the reply's body. A reply other than 2xx fails.
     */
    public String call(String method, String path, String type, byte[] body) throws Exception {
        return call(token, method, path.replace("{lcid}", lcid), type, body);
    }

    private static String call(String token, String method, String path, String type, byte[] body) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(StandInApplication.standIn.getBaseUrl() + path)
                .openConnection();
        connection.setRequestMethod(method);
        if (token != null) {
            connection.setRequestProperty("Authorization", "NWB token=\"" + token + "\"");
        }
        if (body != null) {
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", type);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body);
            }
        }
        int status = connection.getResponseCode();
        InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
        ByteArrayOutputStream reply = new ByteArrayOutputStream();
        if (in != null) {
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) {
                reply.write(buffer, 0, n);
            }
            in.close();
        }
        if (status / 100 != 2) {
            throw new AssertionError(method + " " + path + ": " + status + " " + reply.toString("UTF-8"));
        }
        return reply.toString("UTF-8");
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
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return outcome.get() != null;
            }
        });
        if (outcome.get()[1] != null) {
            throw new AssertionError(outcome.get()[1]);
        }
        @SuppressWarnings("unchecked")
        T result = (T) outcome.get()[0];
        return result;
    }

    /** Idles the main looper until the condition holds (60 s at most). */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.nanoTime() + TimeUnit.SECONDS.toNanos(60);
        while (!condition.call()) {
            if (System.nanoTime() > end) {
                throw new AssertionError("condition not met within 60 s");
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }
}
