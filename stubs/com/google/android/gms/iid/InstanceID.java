package com.google.android.gms.iid;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;

import java.io.IOException;
import java.util.UUID;

/**
 * STAND-IN for Google Play services' InstanceID, which no package registry serves. getToken hands
 * out one token per authorized entity and scope, kept in the app's own preferences until the app's
 * data is cleared; no server is involved.
 */
public class InstanceID {

    private static final String PREFERENCES = "gcm.standin";

    private static InstanceID instance;

    private final Context context;

    private InstanceID(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static synchronized InstanceID getInstance(Context context) {
        if (instance == null) {
            instance = new InstanceID(context);
        }
        return instance;
    }

    /**
     * @throws IOException INVALID_PARAMETERS when the entity or the scope is missing
     */
    public String getToken(String authorizedEntity, String scope, Bundle extras) throws IOException {
        if (TextUtils.isEmpty(authorizedEntity) || TextUtils.isEmpty(scope)) {
            throw new IOException("INVALID_PARAMETERS");
        }
        String key = "token:" + authorizedEntity + ":" + scope;
        SharedPreferences preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
        String token = preferences.getString(key, null);
        if (token == null) {
            token = "standin-" + UUID.randomUUID().toString();
            preferences.edit().putString(key, token).commit();
        }
        return token;
    }
}
