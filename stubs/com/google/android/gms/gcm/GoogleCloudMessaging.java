package com.google.android.gms.gcm;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.io.IOException;
import java.util.UUID;

/**
 * STAND-IN for Google Play services' GoogleCloudMessaging (push messaging), which no package
 * registry serves. It has only the members the app calls and talks to no server: register hands out
 * one registration id per sender, kept in the app's own preferences, and getMessageType reads the
 * message type extra of a pushed intent as the real class does.
 */
public class GoogleCloudMessaging {

    /** Type of a pushed intent that carries a message. */
    public static final String MESSAGE_TYPE_MESSAGE = "gcm";

    private static final String PREFERENCES = "gcm.standin";

    private static GoogleCloudMessaging instance;

    private final Context context;

    private GoogleCloudMessaging(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static synchronized GoogleCloudMessaging getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleCloudMessaging(context);
        }
        return instance;
    }

    /**
     * Registers the app for the given sender and returns its registration id; the same sender gets
     * the same id until the app's data is cleared.
     *
     * @throws IOException INVALID_SENDER when no sender id is given
     */
    public String register(String... senderIds) throws IOException {
        if (senderIds == null || senderIds.length == 0 || TextUtils.isEmpty(senderIds[0])) {
            throw new IOException("INVALID_SENDER");
        }
        String key = "regid:" + TextUtils.join(",", senderIds);
        SharedPreferences preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
        String regId = preferences.getString(key, null);
        if (regId == null) {
            regId = "standin-" + UUID.randomUUID().toString();
            preferences.edit().putString(key, regId).commit();
        }
        return regId;
    }

    /**
     * The message type of a pushed intent: its "message_type" extra, or MESSAGE_TYPE_MESSAGE when
     * the extra is absent; null for an intent that is not a push.
     */
    public String getMessageType(Intent intent) {
        if (intent == null || !"com.google.android.c2dm.intent.RECEIVE".equals(intent.getAction())) {
            return null;
        }
        String type = intent.getStringExtra("message_type");
        return type != null ? type : MESSAGE_TYPE_MESSAGE;
    }
}
