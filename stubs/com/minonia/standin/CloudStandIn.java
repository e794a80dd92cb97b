/*
 * Each request goes through serve, which builds a Call (method, honouring an
 * x-http-method-override header, decoded path segments, query and form parameters, body), routes
 * it by its first segment while holding the instance lock, and writes the returned Reply; a
 * request nothing matches gets a 404, and any Throwable gets a 500 carrying the error text. Users,
 * hour-long access tokens, refresh tokens, reset codes and contact/event items live in in-memory
 * maps. The vault, share and message helpers get this instance and handle their own paths. start
 * must run first, since it sets the base address that every served URL uses.
 */
package com.minonia.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the carrier cloud's servers, which can't be had here: one small HTTP server on the
 * loopback address (JDK com.sun.net.httpserver) that keeps everything in memory and answers what
 * the app's clients send, in the formats their parsers read. Every service address it hands out
 * points at itself:
 * <ul>
 * <li>{base}/snc: the configuration service (global SNC document "default", carrier file, the
 * carrier's SNC document with every service address, client configuration);</li>
 * <li>{base}/atp/: sign-in "ATP" (oauth2/sessions: sign-in with login and password, refresh,
 * forgot password, logout; provision: new user and change of password; web/login: the web sign-in
 * page, which sends the browser back to its redirect_url with the user's lcid and a refresh token);</li>
 * <li>{base}/dv/api/ and {base}/dv/ext/: the vault "DV" and its playlists "DV-ext"
 * ({@link StandInVault});</li>
 * <li>{base}/osg/: the object store "OSG" ({@link StandInVault});</li>
 * <li>{base}/media/thumbnail/{contentToken}?tw=W&amp;th=H: the thumbnail of stored content
 * ({@link StandInVault});</li>
 * <li>{base}/cs/: cloud share "CS" ({@link StandInShares});</li>
 * <li>{base}/mm/: the message store "MM", each user's messages and call logs ({@link StandInMessages});</li>
 * <li>push registration: POST {base}/notifier-gcm/reg/gcm (the carrier's gcmRegistrationUrl) and
 * {base}/notifier/public/user/{lcid}/registration/gcm, a device's push token kept per user and device;</li>
 * <li>{base}/nab/: contacts backup "NAB": POST nab/actions/{INITIAL_SETUP, GET_APP_TOKENS,
 * GET_ACCOUNT_SUMMARY, RESET_APP} with the ATP token and the X-SNCR-APP-ID header, a JSON object of
 * parameters in and the result map out; and the contacts/calendar sync of the com.vallevel engine:
 * PUT/DELETE nab/{contacts|events}/items/{uid}, GET nab/{db}/items?since=N, GET nab/storage.</li>
 * </ul>
 * Users: a default user (system properties standin.user and standin.password, or the constructor's
 * arguments) exists from the start; provisioning adds more. Start it with
 * {@code new CloudStandIn().start(0)} and hand {@link #getConfigUrl()} to the app's
 * retrieveConfig (the configuration URL resource or the sncconfig.url debug property), or run
 * {@link #main(String[])} with a port.
 */
public class CloudStandIn {

    static final String OPCO = "standin";
    static final String DEFAULT_REPOSITORY = "Default";
    static final String[] SERVICES = {"atp", "dv", "dvext", "mm", "osg", "media", "msg", "pva", "tv", "cs", "upgrade"};
    private static final long TOKEN_LIFETIME_SECONDS = 3600;
    private static final Pattern NWB_TOKEN = Pattern.compile("token=\"([^\"]*)\"");
    private static final SecureRandom RANDOM = new SecureRandom();

    /** A user of the cloud: sign-in name, password, and the id ("lcid") every service knows it by. */
    static final class User {
        final String lcid;
        final String login;
        String password;
        String email;
        String phone;
        String mdn;
        final Set<String> appIds = new LinkedHashSet<String>();
        final Map<String, String> appTokens = new HashMap<String, String>();
        /** The push registrations sent, by device id. */
        final Map<String, JsonObject> pushRegistrations = new HashMap<String, JsonObject>();

        User(String lcid, String login, String password) {
            this.lcid = lcid;
            this.login = login;
            this.password = password;
            if (login.indexOf('@') >= 0) {
                email = login;
            } else {
                phone = login;
                mdn = login;
            }
        }

        String firstName() {
            String name = email != null ? email.substring(0, email.indexOf('@')) : login;
            return name.isEmpty() ? login : name;
        }
    }

    private static final class Session {
        final String lcid;
        final long expires;

        Session(String lcid, long expires) {
            this.lcid = lcid;
            this.expires = expires;
        }
    }

    /** One contact or event of the sync engine; deleted ones stay as tombstones for later deltas. */
    private static final class SyncItem {
        String data;
        boolean deleted;
        long anchor;
    }

    private final String mDefaultLogin;
    private final String mDefaultPassword;
    private final Map<String, User> mUsersByLogin = new HashMap<String, User>();
    private final Map<String, User> mUsersByLcid = new HashMap<String, User>();
    private final Map<String, Session> mAccessTokens = new HashMap<String, Session>();
    private final Map<String, String> mRefreshTokens = new HashMap<String, String>();
    private final Map<String, String> mResetCodes = new HashMap<String, String>();
    private final Map<String, Map<String, SyncItem>> mSyncItems = new HashMap<String, Map<String, SyncItem>>();
    private long mSyncAnchor;
    private final StandInVault mVault = new StandInVault(this);
    private final StandInShares mShares = new StandInShares(this);
    private final StandInMessages mMessages = new StandInMessages(this);
    private HttpServer mServer;
    private ExecutorService mExecutor;
    private String mBase;
    private int mConfigVersion;

    /** A stand-in whose default user comes from standin.user / standin.password. */
    public CloudStandIn() {
        this(System.getProperty("standin.user", "user@example.com"), System.getProperty("standin.password", "password1"));
    }

    public CloudStandIn(String defaultLogin, String defaultPassword) {
        mDefaultLogin = defaultLogin;
        mDefaultPassword = defaultPassword;
    }

    /** Starts serving on 127.0.0.1 at the given port (0 picks a free one). */
    public synchronized CloudStandIn start(int port) throws IOException {
        if (mServer != null) {
            return this;
        }
        mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 50);
        mBase = "http://127.0.0.1:" + mServer.getAddress().getPort();
        // A new instance has a newer configuration version, so the app fetches its documents again.
        mConfigVersion = (int) (System.currentTimeMillis() / 1000L);
        if (findUser(mDefaultLogin) == null) {
            addUser(mDefaultLogin, mDefaultPassword);
        }
        mExecutor = Executors.newCachedThreadPool(new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread thread = new Thread(r, "cloud-stand-in");
                thread.setDaemon(true);
                return thread;
            }
        });
        mServer.setExecutor(mExecutor);
        mServer.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                serve(exchange);
            }
        });
        mServer.start();
        return this;
    }

    StandInShares sharesOf() {
        return mShares;
    }

    StandInVault vaultOf() {
        return mVault;
    }

    /** The URL the app downloads its configuration from. */
    public String getConfigUrl() {
        return mBase + "/snc";
    }

    /** http://127.0.0.1:port, the root of every service. */
    public String getBaseUrl() {
        return mBase;
    }

    public synchronized void stop() {
        if (mServer != null) {
            mServer.stop(0);
            mExecutor.shutdownNow();
            mServer = null;
        }
    }

    /** Runs the stand-in until the process is stopped; the argument is the port (default 0). */
    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 0;
        CloudStandIn standIn = new CloudStandIn().start(port);
        System.out.println("Cloud stand-in running; configuration URL: " + standIn.getConfigUrl());
        System.out.println("Default user: " + standIn.mDefaultLogin + " / " + standIn.mDefaultPassword);
    }

    // ---- requests and replies -------------------------------------------------------------------

    /** One request: method, decoded path segments, query and form parameters, headers and body. */
    static final class Call {
        final HttpExchange exchange;
        final String method;
        final String[] segments;
        final byte[] body;
        private final Map<String, List<String>> mParams = new LinkedHashMap<String, List<String>>();

        Call(HttpExchange exchange) throws IOException {
            this.exchange = exchange;
            String override = exchange.getRequestHeaders().getFirst("x-http-method-override");
            method = (override != null ? override : exchange.getRequestMethod()).toUpperCase(Locale.US);
            List<String> parts = new ArrayList<String>();
            for (String part : exchange.getRequestURI().getRawPath().split("/")) {
                if (!part.isEmpty()) {
                    parts.add(decode(part.replace("+", "%2B")));
                }
            }
            segments = parts.toArray(new String[parts.size()]);
            body = readAll(exchange.getRequestBody());
            addParams(exchange.getRequestURI().getRawQuery());
            String type = header("Content-Type");
            String text = new String(body, StandardCharsets.UTF_8).trim();
            boolean form = type != null && type.startsWith("application/x-www-form-urlencoded");
            boolean jsonTypedForm = (type == null || type.contains("json")) && !text.isEmpty()
                    && !text.startsWith("{") && !text.startsWith("[") && text.indexOf('=') > 0 && text.indexOf(' ') < 0;
            if (form || jsonTypedForm) {
                addParams(text);
            }
        }

        private void addParams(String query) {
            if (query == null || query.isEmpty()) {
                return;
            }
            for (String pair : query.split("&")) {
                if (pair.isEmpty()) {
                    continue;
                }
                int eq = pair.indexOf('=');
                String name = decode(eq < 0 ? pair : pair.substring(0, eq));
                String value = eq < 0 ? "" : decode(pair.substring(eq + 1));
                List<String> values = mParams.get(name);
                if (values == null) {
                    values = new ArrayList<String>();
                    mParams.put(name, values);
                }
                values.add(value);
            }
        }

        String param(String name) {
            List<String> values = mParams.get(name);
            return values == null || values.isEmpty() ? null : values.get(0);
        }

        List<String> params(String name) {
            List<String> values = mParams.get(name);
            return values != null ? values : new ArrayList<String>();
        }

        int intParam(String name, int fallback) {
            try {
                return param(name) != null ? Integer.parseInt(param(name).trim()) : fallback;
            } catch (NumberFormatException e) {
                return fallback;
            }
        }

        String header(String name) {
            return exchange.getRequestHeaders().getFirst(name);
        }

        /** The segment at index, or null past the end. */
        String seg(int index) {
            return index < segments.length ? segments[index] : null;
        }

        /** The number of segments from index on. */
        int rest(int index) {
            return Math.max(0, segments.length - index);
        }

        boolean is(String m) {
            return method.equals(m);
        }

        /** The type a reply is sent as: the type the request accepts, or the fallback for * / absent. */
        String type(String fallback) {
            String accept = header("Accept");
            if (accept != null) {
                String first = accept.split(",")[0].split(";")[0].trim();
                if (!first.isEmpty() && first.indexOf('*') < 0) {
                    return first;
                }
            }
            return fallback;
        }

        /** The token of the Authorization (NWB token="...") or x-bridato-nwb header, or null. */
        String token() {
            String value = header("Authorization");
            if (value == null) {
                value = header("x-bridato-nwb");
            }
            if (value == null) {
                return null;
            }
            Matcher m = NWB_TOKEN.matcher(value);
            if (m.find()) {
                return m.group(1);
            }
            value = value.trim();
            return value.startsWith("Bearer ") ? value.substring(7).trim() : value;
        }

        JsonObject json() {
            try {
                JsonElement element = JsonParser.parseString(new String(body, StandardCharsets.UTF_8));
                return element.isJsonObject() ? element.getAsJsonObject() : new JsonObject();
            } catch (RuntimeException e) {
                return new JsonObject();
            }
        }
    }

    /** A reply to send: status, type, body and extra headers. */
    static final class Reply {
        final int status;
        String type;
        byte[] body;
        final List<String[]> headers = new ArrayList<String[]>();

        Reply(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }

        static Reply empty(int status) {
            return new Reply(status, null, null);
        }

        static Reply text(int status, String type, String text) {
            return new Reply(status, type, text.getBytes(StandardCharsets.UTF_8));
        }

        Reply header(String name, String value) {
            if (value != null) {
                headers.add(new String[] {name, value});
            }
            return this;
        }
    }

    static Reply json(Call call, int status, JsonElement json) {
        return Reply.text(status, call.type("application/json"), json.toString());
    }

    /** A JSON error in the {"errors":[{"code","message"}]} form of ATP and OSG. */
    static Reply jsonError(Call call, int status, String code, String message) {
        JsonObject error = new JsonObject();
        error.addProperty("code", code);
        error.addProperty("message", message);
        JsonArray errors = new JsonArray();
        errors.add(error);
        JsonObject body = new JsonObject();
        body.add("errors", errors);
        return json(call, status, body).header("X-Error-Code", code);
    }

    /** An XML error in the &lt;errors&gt;&lt;error&gt;&lt;code/&gt;&lt;message/&gt; form of DV and CS. */
    static Reply xmlError(Call call, int status, String namespace, String fallbackType, String code, String message) {
        StandInXml.Writer w = new StandInXml.Writer();
        w.open("errors", "xmlns", namespace).open("error").leaf("code", code).leaf("message", message).close("error").close("errors");
        return Reply.text(status, call.type(fallbackType), w.toString()).header("x-error-code", code);
    }

    private void serve(HttpExchange exchange) throws IOException {
        Reply reply;
        try {
            Call call = new Call(exchange);
            reply = route(call);
            if (reply == null) {
                reply = Reply.text(404, "text/plain", "Not found: " + call.method + " " + exchange.getRequestURI());
            }
        } catch (Throwable t) {
            t.printStackTrace();
            reply = Reply.text(500, "text/plain", "Stand-in failure: " + t);
        }
        try {
            for (String[] header : reply.headers) {
                exchange.getResponseHeaders().add(header[0], header[1]);
            }
            if (reply.type != null) {
                exchange.getResponseHeaders().set("Content-Type", reply.type);
            }
            boolean noBody = reply.body == null || reply.body.length == 0 || "HEAD".equals(exchange.getRequestMethod())
                    || reply.status == 204 || reply.status == 205 || reply.status == 304;
            exchange.sendResponseHeaders(reply.status, noBody ? -1 : reply.body.length);
            if (!noBody) {
                OutputStream out = exchange.getResponseBody();
                out.write(reply.body);
                out.close();
            }
        } finally {
            exchange.close();
        }
    }

    private Reply route(Call c) {
        String first = c.seg(0);
        if (first == null) {
            return null;
        }
        synchronized (this) {
            if ("snc".equals(first)) {
                return config(c);
            } else if ("web".equals(first) && c.is("GET")) {
                return Reply.text(200, "text/html", "<html><body><h1>" + StandInXml.escape(c.seg(1)) + "</h1></body></html>");
            } else if ("atp".equals(first)) {
                return atp(c);
            } else if ("dv".equals(first) && "api".equals(c.seg(1))) {
                return mVault.dv(c, 2);
            } else if ("dv".equals(first) && "ext".equals(c.seg(1))) {
                return mVault.playlists(c, 2);
            } else if ("osg".equals(first)) {
                return mVault.osg(c, 1);
            } else if ("media".equals(first)) {
                return mVault.thumbnail(c, 1);
            } else if ("cs".equals(first)) {
                return mShares.handle(c, 1);
            } else if ("nab".equals(first)) {
                return nab(c);
            } else if ("mm".equals(first)) {
                return mMessages.handle(c, 1);
            } else if ("notifier-gcm".equals(first) || "notifier".equals(first)) {
                return pushRegistration(c);
            }
        }
        return null;
    }

    // ---- configuration ---------------------------------------------------------------------------

    /** The address of a service as the configuration hands it out, always ending with "/". */
    String serviceUrl(String name) {
        if ("dv".equals(name)) {
            return mBase + "/dv/api/";
        } else if ("dvext".equals(name)) {
            return mBase + "/dv/ext/";
        }
        return mBase + "/" + name + "/";
    }

    private Reply config(Call c) {
        String doc = c.seg(1);
        if (!c.is("GET") || doc == null || c.rest(1) != 1) {
            return null;
        }
        StandInXml.Writer w = new StandInXml.Writer();
        if ("carriers".equals(doc)) {
            w.open("carriers").open("carrier", "opco", OPCO)
                    .leaf("name", "Stand-in cloud")
                    .leaf("displayName", "Stand-in cloud")
                    .leaf("atpUrl", serviceUrl("atp"))
                    .leaf("nabUrl", mBase + "/nab/")
                    .leaf("grantType", "client_credentials")
                    .leaf("selfRegistration", "NONE")
                    .leaf("helpUrl", mBase + "/web/help")
                    .leaf("termsUrl", mBase + "/web/terms")
                    .leaf("privacyUrl", mBase + "/web/privacy")
                    .leaf("forgotPasswordUrl", mBase + "/web/forgot-password")
                    .leaf("gcmRegistrationUrl", mBase + "/notifier-gcm/reg/gcm")
                    .leaf("webLoginUrl", serviceUrl("atp") + "web/login")
                    .leaf("webLoginParameters", "standin-app://signed-in")
                    .close("carrier").close("carriers");
        } else if ("client".equals(doc)) {
            w.open("clientConfig", "version", String.valueOf(mConfigVersion))
                    .leaf("defaultRepositoryName", DEFAULT_REPOSITORY)
                    .leaf("cloudShareEnabled", "true")
                    .leaf("minBatteryLevel", "0.15")
                    .close("clientConfig");
        } else if ("default".equals(doc) || OPCO.equals(doc)) {
            w.open("sncConfig", "version", String.valueOf(mConfigVersion)).leaf("carriers", mBase + "/snc/carriers");
            if (OPCO.equals(doc)) {
                w.leaf("handsetConfig", mBase + "/snc/client");
            }
            w.open("services");
            for (String service : SERVICES) {
                w.leaf("service", serviceUrl(service), "name", service);
            }
            w.close("services").close("sncConfig");
        } else {
            return Reply.text(404, "text/plain", "No configuration " + doc);
        }
        return Reply.text(200, "application/xml", w.toString());
    }

    // ---- sign-in (ATP) ---------------------------------------------------------------------------

    User findUser(String login) {
        return login == null ? null : mUsersByLogin.get(login.trim().toLowerCase(Locale.US));
    }

    User userByLcid(String lcid) {
        return lcid == null ? null : mUsersByLcid.get(lcid);
    }

    /** Adds a user with its default vault repository. */
    synchronized User addUser(String login, String password) {
        User user = new User("u" + randomHex(8), login.trim(), password);
        mUsersByLogin.put(user.login.toLowerCase(Locale.US), user);
        mUsersByLcid.put(user.lcid, user);
        mVault.createRepository(user.lcid, DEFAULT_REPOSITORY, "DFN", 0L);
        return user;
    }

    /** The lcid of the caller's valid access token (or, for the vault, of a share token), else null. */
    String authorized(Call c) {
        String token = c.token();
        if (token == null) {
            return null;
        }
        Session session = mAccessTokens.get(token);
        if (session != null) {
            if (session.expires > System.currentTimeMillis()) {
                return session.lcid;
            }
            mAccessTokens.remove(token);
            return null;
        }
        return mShares.userOfShareToken(token);
    }

    private Reply atp(Call c) {
        if (c.rest(1) >= 2 && "oauth2".equals(c.seg(1)) && "sessions".equals(c.seg(2))) {
            if (c.rest(1) == 2 && c.is("POST")) {
                return sessions(c);
            }
            if (c.rest(1) == 3 && c.is("DELETE")) {
                return logout(c, c.seg(3));
            }
        } else if (c.rest(1) == 1 && "provision".equals(c.seg(1)) && c.is("POST")) {
            return provision(c);
        } else if (c.rest(1) == 2 && "web".equals(c.seg(1)) && "login".equals(c.seg(2))) {
            return webLogin(c);
        }
        return null;
    }

    /**
     * The web sign-in page: GET shows its form; the form posted with a right login and password
     * sends the browser to redirect_url with the user's lcid and a new refresh token, a wrong one
     * shows the form again.
     */
    private Reply webLogin(Call c) {
        String redirect = c.param("redirect_url");
        if (!c.is("GET") && !c.is("POST")) {
            return null;
        } else if (redirect == null || redirect.isEmpty()) {
            return Reply.text(400, "text/html", "<html><body><p>redirect_url is required</p></body></html>");
        }
        User user = findUser(c.param("login"));
        if (c.is("POST") && user != null && user.password.equals(c.param("password"))) {
            String refresh = randomHex(24);
            mRefreshTokens.put(refresh, user.lcid);
            return Reply.empty(302).header("Location", redirect + (redirect.indexOf('?') < 0 ? "?" : "&") + "lcid="
                    + encode(user.lcid) + "&refresh_token=" + refresh);
        }
        return Reply.text(200, "text/html", "<html><body><h1>Sign in</h1>"
                + (c.is("POST") ? "<p>Wrong login or password</p>" : "") + "<form method=\"post\">"
                + "<input name=\"login\" value=\"" + StandInXml.escape(c.param("login")) + "\"/>"
                + "<input name=\"password\" type=\"password\"/><button type=\"submit\">Sign in</button></form></body></html>");
    }

    private Reply sessions(Call c) {
        String grant = c.param("grant_type");
        if ("refresh_token".equals(grant)) {
            String lcid = mRefreshTokens.get(c.param("refresh_token"));
            User user = userByLcid(lcid);
            if (user == null || (c.param("client_id") != null && !c.param("client_id").equals(lcid))) {
                return jsonError(c, 401, "2011", "Unknown or revoked refresh token");
            }
            return session(c, user, c.param("refresh_token"));
        }
        User user = findUser(c.param("client_id"));
        if (grant != null && grant.endsWith("/ccua")) {
            if (user == null) {
                return jsonError(c, 404, "2010", "Unknown user");
            }
            String code = String.valueOf(100000 + RANDOM.nextInt(900000));
            mResetCodes.put(user.lcid, code);
            System.out.println("Cloud stand-in: password reset code for " + user.login + ": " + code);
            JsonObject reply = new JsonObject();
            reply.addProperty("access_token", "");
            return json(c, 200, reply);
        }
        if (user == null || c.param("client_secret") == null || !c.param("client_secret").equals(user.password)) {
            return jsonError(c, 401, "2011", "Invalid user name or password");
        }
        String refresh = randomHex(24);
        mRefreshTokens.put(refresh, user.lcid);
        return session(c, user, refresh);
    }

    private Reply session(Call c, User user, String refreshToken) {
        String access = randomHex(24);
        mAccessTokens.put(access, new Session(user.lcid, System.currentTimeMillis() + TOKEN_LIFETIME_SECONDS * 1000L));
        JsonObject reply = new JsonObject();
        reply.addProperty("access_token", access);
        reply.addProperty("token_type", "NWB");
        reply.addProperty("expires_in", String.valueOf(TOKEN_LIFETIME_SECONDS));
        reply.addProperty("refresh_token", refreshToken);
        reply.addProperty("lcid", user.lcid);
        reply.addProperty("location.uri", getConfigUrl());
        if (user.email != null) {
            reply.addProperty("email", user.email);
        }
        return json(c, 200, reply);
    }

    private Reply logout(Call c, String lcid) {
        String token = c.param("token");
        Session session = token != null ? mAccessTokens.get(token) : null;
        if (session != null && session.lcid.equals(lcid)) {
            mAccessTokens.remove(token);
        }
        String refresh = c.param("refresh_token");
        if (refresh != null && lcid.equals(mRefreshTokens.get(refresh))) {
            mRefreshTokens.remove(refresh);
        }
        return json(c, 200, new JsonObject());
    }

    /** A new user, or with an assertion (old password or reset code) a change of password. */
    private Reply provision(Call c) {
        String login = c.param("email");
        String password = c.param("accountPassword");
        if (login == null || login.trim().isEmpty() || password == null || password.isEmpty()) {
            return jsonError(c, 400, "2001", "email and accountPassword are required");
        }
        User user = findUser(login);
        String assertion = c.param("assertion");
        if (assertion != null) {
            if (user == null) {
                return jsonError(c, 404, "2010", "Unknown user");
            }
            boolean byCode = assertion.equals(mResetCodes.get(user.lcid));
            if (!byCode && !assertion.equals(user.password)) {
                return jsonError(c, 401, "2011", "The current password or code does not match");
            }
            String confirm = c.param("confirmNewPassword");
            if (confirm != null && !confirm.equals(password)) {
                return jsonError(c, 400, "2002", "The new passwords differ");
            }
            user.password = password;
            mResetCodes.remove(user.lcid);
        } else {
            if (user != null) {
                return jsonError(c, 409, "2012", "The user exists already");
            }
            user = addUser(login, password);
        }
        JsonObject reply = new JsonObject();
        reply.addProperty("lcid", user.lcid);
        return json(c, 200, reply);
    }

    // ---- contacts backup (NAB) and the sync engine's server ------------------------------------

    private Reply nab(Call c) {
        String first = c.seg(1);
        if ("storage".equals(first) && c.rest(1) == 1 && c.is("GET")) {
            JsonObject counts = new JsonObject();
            counts.addProperty("contacts", liveItems("contacts"));
            counts.addProperty("events", liveItems("events"));
            return json(c, 200, counts);
        }
        if (("contacts".equals(first) || "events".equals(first)) && "items".equals(c.seg(2))) {
            return syncItems(c, first, c.seg(3));
        }
        if ("actions".equals(first) && c.rest(1) == 2 && c.is("POST")) {
            return nabAction(c, c.seg(2));
        }
        return null;
    }

    private Reply nabAction(Call c, String action) {
        User user = userByLcid(authorized(c));
        if (user == null) {
            return nabError(c, 401, 4, "Not signed in");
        }
        JsonObject in = c.json();
        String appId = c.header("X-SNCR-APP-ID");
        if (appId == null && in.has("X-SNCR-APP-ID")) {
            appId = in.get("X-SNCR-APP-ID").getAsString();
        }
        String newMdn = in.has("newMdn") ? in.get("newMdn").getAsString() : null;
        JsonObject out = new JsonObject();
        if ("INITIAL_SETUP".equals(action)) {
            if (appId != null) {
                user.appIds.add(appId);
            }
            out.addProperty("appId", appId);
            out.addProperty("initialized", true);
        } else if ("GET_APP_TOKENS".equals(action)) {
            String key = appId != null ? appId : "";
            String appToken = user.appTokens.get(key);
            if (appToken == null) {
                appToken = randomHex(16);
                user.appTokens.put(key, appToken);
            }
            out.addProperty("PARAM_APP_TOKEN", appToken);
            out.addProperty("accountName", accountName(user));
        } else if ("GET_ACCOUNT_SUMMARY".equals(action)) {
            if (newMdn != null && !newMdn.isEmpty() && !newMdn.equals(user.mdn)) {
                if (user.mdn != null) {
                    out.addProperty("serverProcessMDNChange", true);
                }
                user.mdn = newMdn;
            }
            long[] usage = mVault.usage(user.lcid);
            JsonObject feature = new JsonObject();
            feature.addProperty("quota", usage[1]);
            JsonObject features = new JsonObject();
            features.add("standard", feature);
            out.addProperty("lcid", user.lcid);
            out.addProperty("accountName", accountName(user));
            if (user.email != null) {
                out.addProperty("email", user.email);
            }
            out.addProperty("needProvision", false);
            out.addProperty("featureCode", "standard");
            out.add("available_feature_codes", features);
            out.addProperty("onlineStorageUsed", usage[0]);
            out.addProperty("onlineStorageAllowed", usage[1]);
            out.addProperty("contactsCount", liveItems("contacts"));
        } else if ("RESET_APP".equals(action)) {
            if (appId != null) {
                user.appIds.remove(appId);
                user.appTokens.remove(appId);
            } else {
                user.appIds.clear();
                user.appTokens.clear();
            }
            if (newMdn != null && !newMdn.isEmpty()) {
                user.mdn = newMdn;
            }
            out.addProperty("reset", true);
            out.addProperty("accountName", accountName(user));
        } else {
            return nabError(c, 400, 2, "Unknown action " + action);
        }
        return json(c, 200, out);
    }

    private static String accountName(User user) {
        return user.mdn != null ? user.mdn : user.login;
    }

    private static Reply nabError(Call c, int status, int code, String message) {
        JsonObject error = new JsonObject();
        error.addProperty("errorCode", code);
        error.addProperty("message", message);
        return json(c, status, error);
    }

    private int liveItems(String db) {
        int count = 0;
        Map<String, SyncItem> items = mSyncItems.get(db);
        if (items != null) {
            for (SyncItem item : items.values()) {
                if (!item.deleted) {
                    count++;
                }
            }
        }
        return count;
    }

    private Reply syncItems(Call c, String db, String uid) {
        Map<String, SyncItem> items = mSyncItems.get(db);
        if (items == null) {
            items = new TreeMap<String, SyncItem>();
            mSyncItems.put(db, items);
        }
        if (uid == null && c.is("GET") && c.rest(1) == 2) {
            long since = 0;
            try {
                since = c.param("since") != null ? Long.parseLong(c.param("since")) : 0;
            } catch (NumberFormatException e) {
                since = 0;
            }
            JsonArray changed = new JsonArray();
            for (Map.Entry<String, SyncItem> entry : items.entrySet()) {
                SyncItem item = entry.getValue();
                if (item.anchor > since && !(since == 0 && item.deleted)) {
                    JsonObject o = new JsonObject();
                    o.addProperty("uid", entry.getKey());
                    o.addProperty("deleted", item.deleted);
                    o.addProperty("data", item.deleted ? null : item.data);
                    changed.add(o);
                }
            }
            JsonObject out = new JsonObject();
            out.addProperty("anchor", mSyncAnchor);
            out.add("items", changed);
            return json(c, 200, out);
        }
        if (uid == null || c.rest(1) != 3) {
            return null;
        }
        if (c.is("PUT")) {
            SyncItem item = items.get(uid);
            if (item == null) {
                item = new SyncItem();
                items.put(uid, item);
            }
            item.data = new String(c.body, StandardCharsets.UTF_8);
            item.deleted = false;
            item.anchor = ++mSyncAnchor;
            return Reply.empty(204);
        } else if (c.is("DELETE")) {
            SyncItem item = items.get(uid);
            if (item == null || item.deleted) {
                return Reply.empty(404);
            }
            item.deleted = true;
            item.data = null;
            item.anchor = ++mSyncAnchor;
            return Reply.empty(204);
        } else if (c.is("GET")) {
            SyncItem item = items.get(uid);
            if (item == null || item.deleted) {
                return Reply.empty(404);
            }
            return Reply.text(200, "contacts".equals(db) ? "text/vcard" : "text/calendar", item.data);
        }
        return null;
    }

    // ---- push registration -----------------------------------------------------------------------

    /**
     * A device's push registration, {lcid, senderId, regId, appId, deviceId, deviceInfo}, posted to
     * notifier-gcm/reg/gcm or notifier/public/user/{lcid}/registration/gcm: kept under the user's
     * device id (a newer one replaces it) when the user is known and a regId is given.
     */
    private Reply pushRegistration(Call c) {
        boolean carriers = "notifier-gcm".equals(c.seg(0)) && c.rest(0) == 3 && "reg".equals(c.seg(1))
                && "gcm".equals(c.seg(2));
        boolean notifiers = "notifier".equals(c.seg(0)) && c.rest(0) == 6 && "public".equals(c.seg(1))
                && "user".equals(c.seg(2)) && "registration".equals(c.seg(4)) && "gcm".equals(c.seg(5));
        if (!c.is("POST") || !carriers && !notifiers) {
            return null;
        }
        JsonObject registration = c.json();
        User user = userByLcid(notifiers ? c.seg(3) : text(registration, "lcid"));
        if (user == null) {
            return jsonError(c, 404, "2010", "Unknown user");
        } else if (text(registration, "regId") == null || text(registration, "regId").isEmpty()) {
            return jsonError(c, 400, "2001", "regId is required");
        }
        user.pushRegistrations.put(text(registration, "deviceId"), registration);
        JsonObject reply = new JsonObject();
        reply.addProperty("status", "SUCCESS");
        return json(c, 200, reply);
    }

    // ---- helpers ---------------------------------------------------------------------------------

    /** The string member of a JSON object, or null when it is absent or null. */
    static String text(JsonObject object, String name) {
        JsonElement value = object.get(name);
        return value == null || value.isJsonNull() ? null : value.getAsString();
    }

    static String randomHex(int bytes) {
        byte[] b = new byte[bytes];
        RANDOM.nextBytes(b);
        return hex(b);
    }

    static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }

    static String sha256(byte[] data, int offset, int length) {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            digest.update(data, offset, length);
            return hex(digest.digest());
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A date as yyyy-MM-dd'T'HH:mm:ss.SSS'Z' (millis) or yyyy-MM-dd'T'HH:mm:ss'Z', in UTC. */
    static String date(long time, boolean millis) {
        SimpleDateFormat format = new SimpleDateFormat(millis ? "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'" : "yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date(time));
    }

    static String encode(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8").replace("+", "%20");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    static String decode(String value) {
        try {
            return URLDecoder.decode(value, "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            return value;
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[16384];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
