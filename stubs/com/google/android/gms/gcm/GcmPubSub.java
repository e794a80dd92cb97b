package com.google.android.gms.gcm;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import java.io.IOException;
import java.util.HashSet;
import java.util.Set;
import java.util.regex.Pattern;

/**
 * STAND-IN for Google Play services' GcmPubSub (topic subscriptions), which no package registry
 * serves. It checks the token and the topic name as the real class does and keeps the subscribed
 * topics in the app's own preferences; no server is involved.
 */
public class GcmPubSub {

    private static final Pattern TOPIC = Pattern.compile("/topics/[a-zA-Z0-9-_.~%]{1,900}");

    private static final String PREFERENCES = "gcm.standin";

    private static GcmPubSub instance;

    private final Context context;

    private GcmPubSub(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static synchronized GcmPubSub getInstance(Context context) {
        if (instance == null) {
            instance = new GcmPubSub(context);
        }
        return instance;
    }

    /**
     * @throws IllegalArgumentException for a missing token or a malformed topic name
     */
    public void subscribe(String registrationToken, String topic, Bundle extras) throws IOException {
        if (TextUtils.isEmpty(registrationToken)) {
            throw new IllegalArgumentException("Invalid appInstanceToken: " + registrationToken);
        }
        if (topic == null || !TOPIC.matcher(topic).matches()) {
            throw new IllegalArgumentException("Invalid topic name: " + topic);
        }
        String key = "topics:" + registrationToken;
        Set<String> topics = new HashSet<String>(
                context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).getStringSet(key, new HashSet<String>()));
        topics.add(topic);
        context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).edit().putStringSet(key, topics).commit();
    }
}
