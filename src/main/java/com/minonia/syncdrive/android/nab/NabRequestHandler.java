/*
 * Queues each NAB action as a Call on one worker thread. A Call first settles the server address,
 * taken from the manager or read again from the configuration. It then settles the token, taken
 * from the manager or fetched and handed to the manager through authenticate. Finally it posts the
 * action, and after a token-expired error it renews the token and posts once more. A Call with no
 * token registers itself as the manager's auth listener and is queued again when authenticate
 * runs; on that second run a missing token is a failure. post, read and the JSON converters are
 * static and keep no state; Calls share state only through the NabManager's token and server
 * address.
 */
package com.minonia.syncdrive.android.nab;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.bridato.syncdrive.android.model.nab.NabResultHandler;
import com.bridato.syncdrive.android.model.nab.exceptions.NabException;
import com.bridato.syncdrive.android.model.nab.util.NabActions;
import com.minonia.auth.AuthenticationManager;
import com.minonia.auth.sng.SnsAuthToken;
import com.minonia.syncdrive.android.nab.api.OperationResult;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The calls of the app to the contacts backup (NAB) server: each action is a POST of its
 * parameters as a JSON object to {nabUrl}/actions/{ACTION}, with the user's token in the
 * Authorization header (and the app id, when a parameter gives it, in X-SNCR-APP-ID); the reply
 * is a JSON object of results, or {"errorCode": n, "message": text} with an error status. Calls run
 * one after the other on a worker thread and report to their NabResultHandler on the main thread.
 * A call made before the user has signed in asks for a token (which may bring up the sign-in
 * screen) and otherwise waits for the sign-in to tell the NabManager.
 */
public class NabRequestHandler {

    static final String TAG = "NabRequestHandler";

    /**
     * Milliseconds, used for both the connect and the read timeout, so one stalled call can hold
     * the single worker, and every call queued behind it, for up to 30 s per phase.
     */
    private static final int TIMEOUT = 30000;

    /**
     * Also the parameter key post looks up; the entry is not removed from the parameters, so it is
     * sent in the JSON body as well as in the header.
     */
    private static final String APP_ID_HEADER = "X-SNCR-APP-ID";

    private final NabManager manager;

    /**
     * One thread, so calls run in the order they were queued and one at a time; a Call queued
     * again by onAuthChanged goes behind every call already waiting.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    /**
     * succeed and fail post through this, so NabResultHandler callbacks run on the main thread and
     * never on the worker.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    NabRequestHandler(NabManager manager) {
        this.manager = manager;
    }

    /**
     * Sends the action to the NAB server; the handler (may be null) hears the results or the error.
     */
    public void makeServiceCall(NabActions action, Map<String, Object> parameters, NabResultHandler handler) {
        final Call call = new Call(action, parameters, handler);
        // The Call is built on the caller's thread, but its network and token work happen only on
        // the worker.
        executor.execute(new Runnable() {
            @Override
            public void run() {
                call.run();
            }
        });
    }

    /**
     * Runs an action of the contacts backup; every action is served by the NAB server.
     */
    public void executeAction(NabActions action, Map<String, Object> parameters, NabResultHandler handler) {
        // Same path as makeServiceCall; no action is treated differently here.
        makeServiceCall(action, parameters, handler);
    }

    /**
     * Same as executeAction, for the callers that hold the action handler.
     */
    public void performAction(NabActions action, Map<String, Object> parameters, NabResultHandler handler) {
        makeServiceCall(action, parameters, handler);
    }

    /** One call: sent once the server address and a token are known. */
    private final class Call implements Runnable, NabManager$AuthListener {

        final NabActions action;
        final Map<String, Object> parameters;
        final NabResultHandler handler;
        /**
         * Read and written only on the worker, because a re-run comes through executor.execute; it
         * limits a call to one wait for the sign-in.
         */
        boolean waitedForSignIn;

        Call(NabActions action, Map<String, Object> parameters, NabResultHandler handler) {
            this.action = action;
            // An empty map stands in for null, so post can read the app id and build the body
            // without null checks; the body is then "{}".
            this.parameters = parameters != null ? parameters : new HashMap<String, Object>();
            this.handler = handler;
        }

        @Override
        public void run() {
            String url = manager.getNabServerUrl();
            // The configuration is read only when no address is known yet; refreshServerUrl stores
            // the address on the service, so it is read back through the manager.
            if (TextUtils.isEmpty(url) && manager.refreshServerUrl()) {
                url = manager.getNabServerUrl();
            }
            if (TextUtils.isEmpty(url)) {
                fail(new NabException(OperationResult.RESULT_INVALID_URL));
                return;
            }
            String token = manager.getToken();
            if (TextUtils.isEmpty(token)) {
                // On success fetchToken has also authenticated the manager, so later calls find
                // the token there and skip this step.
                token = fetchToken(url);
            }
            if (TextUtils.isEmpty(token)) {
                if (waitedForSignIn) {
                    fail(new NabException(OperationResult.RESULT_TOKEN_EXPIRED));
                } else {
                    // Sent again once the user has signed in.
                    waitedForSignIn = true;
                    manager.log.d(TAG, "waiting for the sign-in: ", action);
                    // When authentication is already marked done, addAuthListener calls
                    // onAuthChanged at once and this Call is queued again straight away; its
                    // second run then fails unless a token has appeared.
                    manager.addAuthListener(this);
                }
                return;
            }
            try {
                Map<String, Object> results;
                try {
                    results = post(url, token, action, parameters);
                } catch (NabException e) {
                    // Only RESULT_TOKEN_EXPIRED (a 401, or an error body with that code) leads to
                    // a retry, and only when renewToken got a token; any other error, or a failed
                    // renewal, goes to fail.
                    if (e.getErrorCode() != OperationResult.RESULT_TOKEN_EXPIRED || !manager.renewToken()) {
                        throw e;
                    }
                    // Reads the token renewToken just stored; a second failure here is not retried
                    // and ends in fail.
                    results = post(url, manager.getToken(), action, parameters);
                }
                succeed(results);
            } catch (NabException e) {
                fail(e);
            }
        }

        @Override
        public void onAuthChanged() {
            // Runs on the thread that called authenticate and only hands the Call back to the
            // worker, so authenticate is not held up by the network call.
            executor.execute(this);
        }

        private void succeed(final Map<String, Object> results) {
            if (handler != null) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        handler.onNabCallSuccess(action, results);
                    }
                });
            }
        }

        private void fail(final NabException e) {
            // Every failure is logged, including those of calls whose handler is null.
            manager.log.w(TAG, "NAB call failed: ", action, " ", e.getErrorCode());
            if (handler != null) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        handler.onNabCallFail(e);
                    }
                });
            }
        }
    }

    /**
     * A token of the signed-in user, which the NabManager then keeps; null when there is none yet
     * (the sign-in screen may have been brought up).
     */
    private String fetchToken(String url) {
        AuthenticationManager authenticationManager = manager.authenticationManagerProvider.get();
        // No authentication manager, or no token from it, both end as null, and the Call then
        // waits for the sign-in.
        SnsAuthToken authToken = authenticationManager != null ? authenticationManager.getAuthToken(false, false, true) : null;
        if (authToken == null || TextUtils.isEmpty(authToken.getToken())) {
            return null;
        }
        try {
            // Stores the same address the Call already uses together with the new token, and wakes
            // the calls waiting for the sign-in; authenticate throws only for an empty address,
            // which run has ruled out before this.
            manager.authenticate(url, authToken.getToken());
        } catch (NabException e) {
            return null;
        }
        return authToken.getToken();
    }

    static Map<String, Object> post(String url, String token, NabActions action, Map<String, Object> parameters)
            throws NabException {
        HttpURLConnection connection = null;
        try {
            // One trailing slash is dropped, so "server/nab/" with UPDATEACCOUNT becomes
            // "server/nab/actions/UPDATEACCOUNT" rather than having a double slash.
            String base = url.endsWith("/") ? url.substring(0, url.length() - 1) : url;
            connection = (HttpURLConnection) new URL(base + "/actions/" + action.name()).openConnection();
            connection.setConnectTimeout(TIMEOUT);
            connection.setReadTimeout(TIMEOUT);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            connection.setRequestProperty("Accept", "application/json");
            connection.setRequestProperty("Authorization", "NWB token=\"" + token + "\" authVersion=\"1.0\"");
            Object appId = parameters.get(APP_ID_HEADER);
            if (appId != null) {
                connection.setRequestProperty(APP_ID_HEADER, appId.toString());
            }
            // Encoded once so the exact byte count is known for fixed-length streaming; the count
            // is taken in UTF-8 bytes, where "é" counts as 2, not in characters.
            byte[] body = toJsonObject(parameters).toString().getBytes("UTF-8");
            connection.setFixedLengthStreamingMode(body.length);
            OutputStream out = connection.getOutputStream();
            try {
                out.write(body);
            } finally {
                out.close();
            }
            // Sends the request and waits for the status line.
            int status = connection.getResponseCode();
            // Checked before the body is read, so any error body of a 401 is ignored and run can
            // renew the token and try again.
            if (status == HttpURLConnection.HTTP_UNAUTHORIZED) {
                throw new NabException(OperationResult.RESULT_TOKEN_EXPIRED);
            }
            // An error status is read from the error stream, which may be null; read then gives
            // "".
            String reply = read(status >= 400 ? connection.getErrorStream() : connection.getInputStream());
            // An empty reply becomes {}, which gives an empty results map on success or
            // RESULT_FAILED on an error status.
            JSONObject json = TextUtils.isEmpty(reply) ? new JSONObject() : new JSONObject(reply);
            if (status >= 400) {
                // For example, status 500 with {"errorCode": 7} throws NabException(7), and status
                // 404 with an empty body throws RESULT_FAILED.
                throw new NabException(json.optInt("errorCode", OperationResult.RESULT_FAILED));
            }
            return toMap(json);
        } catch (IOException e) {
            // Network failures and a reply that is not a JSON object both become RESULT_FAILED.
            throw new NabException(OperationResult.RESULT_FAILED);
        } catch (JSONException e) {
            throw new NabException(OperationResult.RESULT_FAILED);
        } finally {
            // Runs on success and on every exception, so each call frees its connection.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * A null stream reads as "". The whole buffer is decoded once at the end, so a multi-byte
     * character split across two 4096-byte chunks still decodes correctly; the stream is closed
     * even when a read fails.
     */
    private static String read(InputStream in) throws IOException {
        if (in == null) {
            return "";
        }
        try {
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            byte[] chunk = new byte[4096];
            int read;
            while ((read = in.read(chunk)) != -1) {
                buffer.write(chunk, 0, read);
            }
            return buffer.toString("UTF-8");
        } finally {
            in.close();
        }
    }

    @SuppressWarnings("unchecked")
    static JSONObject toJsonObject(Map<?, ?> map) throws JSONException {
        JSONObject json = new JSONObject();
        for (Map.Entry<?, ?> entry : map.entrySet()) {
            json.put(String.valueOf(entry.getKey()), toJsonValue(entry.getValue()));
        }
        return json;
    }

    /**
     * null becomes JSONObject.NULL so the key stays in the body; maps and collections are
     * converted recursively, and any other object (arrays included, which are not Collections) is
     * sent as its toString text.
     */
    private static Object toJsonValue(Object value) throws JSONException {
        if (value == null) {
            return JSONObject.NULL;
        }
        if (value instanceof String || value instanceof Number || value instanceof Boolean) {
            return value;
        }
        if (value instanceof Map) {
            return toJsonObject((Map<?, ?>) value);
        }
        if (value instanceof Collection) {
            JSONArray array = new JSONArray();
            for (Object item : (Collection<?>) value) {
                array.put(toJsonValue(item));
            }
            return array;
        }
        return String.valueOf(value);
    }

    /**
     * The reply's values: nested objects become Hashtables (their null values left out), arrays
     * become lists.
     */
    static Map<String, Object> toMap(JSONObject json) throws JSONException {
        // The top level is a HashMap, so a null value stays as a key mapped to null, for example
        // {"a":null} gives {a=null}.
        Map<String, Object> map = new HashMap<String, Object>();
        Iterator<String> keys = json.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            Object value = fromJsonValue(json.get(key));
            map.put(key, value);
        }
        return map;
    }

    private static Object fromJsonValue(Object value) throws JSONException {
        if (value == JSONObject.NULL) {
            return null;
        }
        if (value instanceof JSONObject) {
            JSONObject object = (JSONObject) value;
            Hashtable<String, Object> table = new Hashtable<String, Object>();
            Iterator<String> keys = object.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                Object item = fromJsonValue(object.get(key));
                // A Hashtable rejects null values, so they are dropped here:
                // {"b":{"c":null,"d":1}} gives b={d=1}. Lists are ArrayLists and keep their nulls.
                if (item != null) {
                    table.put(key, item);
                }
            }
            return table;
        }
        if (value instanceof JSONArray) {
            JSONArray array = (JSONArray) value;
            List<Object> list = new ArrayList<Object>(array.length());
            for (int i = 0; i < array.length(); i++) {
                list.add(fromJsonValue(array.get(i)));
            }
            return list;
        }
        // Strings, booleans and numbers pass through as org.json parsed them.
        return value;
    }
}
