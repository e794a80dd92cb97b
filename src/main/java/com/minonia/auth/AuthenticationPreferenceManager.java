package com.minonia.auth;

import android.content.Context;
import android.content.SharedPreferences;

import com.minonia.util.Log;

/**
 * Keeps the authentication values (token, session key, device id, login id, remember-me and the
 * login status) in the "GeneralPref" shared preferences. The login status is stored as the String
 * "true" or "false" under "user_login_status_key", where preference listeners watch for it.
 */
public class AuthenticationPreferenceManager {

    static final String TAG = "AuthenticationPreferenceManager";

    static final String PREFERENCES_NAME = "GeneralPref";

    static final String KEY_LOGIN_STATUS = "user_login_status_key";
    static final String KEY_TOKEN = "auth_token";
    static final String KEY_SESSION_KEY = "auth_session_key";
    static final String KEY_DEVICE_ID = "auth_device_id";
    static final String KEY_LOGIN_ID = "auth_login_id";
    static final String KEY_REMEMBER_ME = "auth_remember_me";

    private final Context context;
    private final Log log;
    private final SharedPreferences preferences;

    public AuthenticationPreferenceManager(final Context context, final Log log) {
        this.context = context;
        this.log = log;
        this.preferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    public final String getToken() {
        return this.preferences.getString(KEY_TOKEN, null);
    }

    public final void setToken(final String token) {
        this.preferences.edit().putString(KEY_TOKEN, token).commit();
    }

    public final String getSessionKey() {
        return this.preferences.getString(KEY_SESSION_KEY, null);
    }

    public final void setSessionKey(final String sessionKey) {
        this.preferences.edit().putString(KEY_SESSION_KEY, sessionKey).commit();
    }

    public final String getDeviceId() {
        return this.preferences.getString(KEY_DEVICE_ID, null);
    }

    public final void setDeviceId(final String deviceId) {
        this.preferences.edit().putString(KEY_DEVICE_ID, deviceId).commit();
    }

    public final String getLoginId() {
        return this.preferences.getString(KEY_LOGIN_ID, null);
    }

    public final void setLoginId(final String loginId) {
        this.preferences.edit().putString(KEY_LOGIN_ID, loginId).commit();
    }

    public final boolean getRememberMe() {
        return this.preferences.getBoolean(KEY_REMEMBER_ME, false);
    }

    public final void setRememberMe(final boolean rememberMe) {
        this.preferences.edit().putBoolean(KEY_REMEMBER_ME, rememberMe).commit();
    }

    public final boolean isAuthenticated() {
        return Boolean.valueOf(this.preferences.getString(KEY_LOGIN_STATUS, "false"));
    }

    public final void setAuthenticated(final boolean authenticated) {
        this.preferences.edit().putString(KEY_LOGIN_STATUS, String.valueOf(authenticated)).commit();
    }

    /**
     * Registers a listener on the shared preferences of the given name.
     */
    public final void registerListener(final String name, final SharedPreferences.OnSharedPreferenceChangeListener listener) {
        this.context.getSharedPreferences(name, Context.MODE_PRIVATE).registerOnSharedPreferenceChangeListener(listener);
    }

    public final void unregisterListener(final String name, final SharedPreferences.OnSharedPreferenceChangeListener listener) {
        this.context.getSharedPreferences(name, Context.MODE_PRIVATE).unregisterOnSharedPreferenceChangeListener(listener);
    }

    /**
     * True when both a token and a device id are stored.
     */
    public final boolean hasStoredCredentials() {
        return !isEmpty(getToken()) && !isEmpty(getDeviceId());
    }

    /**
     * Removes the session key and remember-me setting. The sign-in itself (token, device id, login
     * id, login status) stays: the one caller runs right after a sign-in and reads it afterwards.
     */
    public final void clear() {
        this.log.d(TAG, "clearing stored authentication values");
        this.preferences.edit()
                .remove(KEY_SESSION_KEY)
                .remove(KEY_REMEMBER_ME)
                .commit();
    }

    private static boolean isEmpty(final String value) {
        return value == null || value.length() == 0;
    }
}
