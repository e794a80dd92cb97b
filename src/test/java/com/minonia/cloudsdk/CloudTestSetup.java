package com.minonia.cloudsdk;

import com.bridato.rest.LoopbackServer;
import com.minonia.cloudsdk.api.CloudSDK;
import com.minonia.cloudsdk.api.authentication.AuthenticationException;
import com.minonia.cloudsdk.api.authentication.EAuthenticationKey;
import com.minonia.cloudsdk.api.authentication.IAuthenticationInfo;
import com.minonia.cloudsdk.api.authentication.IAuthenticationManager;
import com.minonia.cloudsdk.api.configuration.ConfigurationException;
import com.minonia.cloudsdk.api.configuration.IConfigInfo;
import com.minonia.cloudsdk.api.configuration.IConfigurationManager;
import com.minonia.util.LogImpl;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowStatFs;

import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Test helper (not a test): a CloudSDK made as the app makes it, with its configuration downloaded
 * from a loopback server that also answers as the carrier's token server (ATP), optionally signed in.
 * Every service address of the configuration points at that server under its own path prefix:
 * /atp (global ATP), /latp (local ATP), /dv, /dvext, /osg, /cs, /mm, /media, /msg. A test adds
 * routes for its service to {@link #server} ("GET /dv/user/..."), before or after signing in.
 */
public class CloudTestSetup {

    public static final String USER = "user@example.org";
    public static final String PASSWORD = "secret";
    public static final String LCID = "lcid-1";
    public static final String TOKEN = "token-1";
    public static final String REFRESH_TOKEN = "refresh-1";

    public final LoopbackServer server;
    /** The CloudSDK; {@link #restart()} replaces it. */
    public CloudSDK sdk;

    /** Starts the loopback server with the configuration and ATP answers and creates the CloudSDK. */
    public CloudTestSetup() throws Exception {
        server = new LoopbackServer();
        server.route("GET /config/default", 200, "application/xml",
                "<sncConfig version=\"1\"><carriers>" + server.url("/config/carriers") + "</carriers></sncConfig>");
        server.route("GET /config/carriers", 200, "application/xml",
                "<carriers><carrier opco=\"acme\"><name>acme</name><atpUrl>" + server.url("/atp")
                        + "</atpUrl><selfRegistration>WEB</selfRegistration><operatorToken>acme-tenant"
                        + "</operatorToken></carrier></carriers>");
        server.route("GET /config/acme", 200, "application/xml",
                "<sncConfig version=\"1\"><handsetConfig>" + server.url("/config/client") + "</handsetConfig><services>"
                        + service("atp", "/latp") + service("dv", "/dv") + service("dvext", "/dvext")
                        + service("osg", "/osg") + service("cs", "/cs") + service("mm", "/mm")
                        + service("media", "/media") + service("msg", "/msg") + "</services></sncConfig>");
        server.route("GET /config/client", 200, "application/xml", "<clientConfig version=\"1\"></clientConfig>");
        String session = "{\"access_token\":\"" + TOKEN + "\",\"lcid\":\"" + LCID + "\",\"refresh_token\":\""
                + REFRESH_TOKEN + "\",\"expires_in\":3600,\"token_type\":\"Bearer\",\"accountType\":\"1\",\"email\":\""
                + USER + "\"}";
        server.route("POST /atp/oauth2/sessions", 200, "application/json", session);
        server.route("POST /latp/oauth2/sessions", 200, "application/json", session);
        server.route("POST /atp/provision", 200, "application/json", "{\"lcid\":\"" + LCID + "\"}");
        server.route("DELETE /atp/oauth2/sessions", 204, "application/json", "");
        // Robolectric's StatFs reports no free space for paths it was not told about, and the
        // storage refuses to write then: give the whole file system room.
        ShadowStatFs.registerStats("/", 1 << 20, 1 << 20, 1 << 20);
        restart();
    }

    /**
     * Closes the CloudSDK and creates it again, as a new start of the app does; what was stored
     * (session, downloaded configuration) stays. As the app does, call {@link #retrieveConfig()}
     * before using the services again.
     */
    public void restart() throws Exception {
        try {
            CloudSDK.closeInstance();
        } catch (IllegalArgumentException leftOver) {
            // an instance left by an earlier test's application: its receivers belong to a context
            // that is gone; closing still clears it
        }
        sdk = CloudSDK.createInstance(RuntimeEnvironment.getApplication(), new LogImpl());
    }

    private String service(String name, String path) {
        return "<service name=\"" + name + "\">" + server.url(path) + "</service>";
    }

    /** The address given to retrieveConfig. */
    public String configUrl() {
        return server.url("/config");
    }

    /** Downloads the configuration through CloudSDKConfigurationManager.retrieveConfig; throws on error. */
    public IConfigInfo retrieveConfig() throws Exception {
        final AtomicReference<Object> result = new AtomicReference<>();
        sdk.getConfigurationManager().retrieveConfig(configUrl(), new IConfigurationManager.IConfigurationCallback() {
            @Override
            public void onSuccess(IConfigInfo configInfo) {
                result.compareAndSet(null, configInfo);
            }

            @Override
            public void onError(ConfigurationException e) {
                result.compareAndSet(null, e);
            }
        });
        return (IConfigInfo) await(result);
    }

    /** Downloads the configuration and signs in with USER / PASSWORD; throws on error. */
    public IAuthenticationInfo signIn() throws Exception {
        retrieveConfig();
        return authenticate(USER, PASSWORD);
    }

    /** Signs in through IAuthenticationManager.authenticate; throws the AuthenticationException on error. */
    public IAuthenticationInfo authenticate(String login, String password) throws Exception {
        final AtomicReference<Object> result = new AtomicReference<>();
        sdk.getAuthenticationManager().authenticate(EAuthenticationKey.LOGIN, login, password, callback(result));
        return (IAuthenticationInfo) await(result);
    }

    /**
     * Refreshes the access token through IAuthenticationManager.refreshAccessToken; returns the new
     * token, or the AuthenticationException the callback got.
     */
    public Object refresh() throws Exception {
        final AtomicReference<Object> result = new AtomicReference<>();
        sdk.getAuthenticationManager().refreshAccessToken(new IAuthenticationManager.IRefreshTokenCallback() {
            @Override
            public void onSuccess(String accessToken) {
                result.compareAndSet(null, accessToken == null ? "null token" : accessToken);
            }

            @Override
            public void onError(AuthenticationException e) {
                result.compareAndSet(null, e);
            }
        });
        try {
            return await(result);
        } catch (AuthenticationException e) {
            return e;
        }
    }

    /** The form parameters (decoded) of the last request whose "METHOD /path" starts so. */
    public Map<String, String> form(String request) throws Exception {
        for (int i = server.requests.size() - 1; i >= 0; i--) {
            if (server.requests.get(i).startsWith(request)) {
                Map<String, String> form = new HashMap<>();
                for (String pair : server.requestBodies.get(i).split("&")) {
                    String[] kv = pair.split("=", 2);
                    form.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
                }
                return form;
            }
        }
        throw new AssertionError("no request " + request + " in " + server.requests);
    }

    /** An authentication callback that puts its result (info or exception) into result. */
    public static IAuthenticationManager.IAuthenticationCallback callback(final AtomicReference<Object> result) {
        return new IAuthenticationManager.IAuthenticationCallback() {
            @Override
            public void onSuccess(IAuthenticationInfo authenticationInfo) {
                result.compareAndSet(null, authenticationInfo == null ? "null info" : authenticationInfo);
            }

            @Override
            public void onError(AuthenticationException e) {
                result.compareAndSet(null, e);
            }
        };
    }

    /**
     * Waits (idling the main looper) up to 60 s for a callback's result; an exception result is
     * thrown, a missing one fails.
     */
    public static Object await(AtomicReference<Object> result) throws Exception {
        long end = System.nanoTime() + TimeUnit.SECONDS.toNanos(60);
        while (result.get() == null && System.nanoTime() < end) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        Object value = result.get();
        if (value == null) {
            throw new AssertionError("no callback within 60 s");
        }
        if (value instanceof Exception) {
            throw (Exception) value;
        }
        return value;
    }

    /** Closes the CloudSDK and stops the server. */
    public void close() throws Exception {
        CloudSDK.closeInstance();
        server.stop();
    }
}
