/*
 * Keeps the current login state in memory, loaded from AuthenticationPreferenceManager when built,
 * and writes each change straight back to it. The authenticated flag is not cached: it is read and
 * written only in preferences, and setAuthenticated also tells the optional listener. The session
 * key is kept only when persistent is true; otherwise it reads as "" and writes to it are ignored.
 * A short list of recent tokens and a refreshing flag are shared across threads.
 */
package com.minonia.auth;

import android.content.Context;
import android.content.SharedPreferences;

import com.minonia.util.Log;

import java.util.ArrayList;
import java.util.regex.Pattern;

public class AuthenticationStorage
{
  /**
   * Captures the quoted value lazily, so for NWB token="abc", x="y" group 1 is abc.
   */
  public static final Pattern TOKEN_PATTERN = Pattern.compile("NWB token=\"(.*?)\"");

  private final AuthenticationPreferenceManager preferences;
  private final Log log;

  private final boolean persistent;
  private long lifetime = 0L;
  private long startTime = 0L;

  /**
   * Guarded by its own monitor and holds at most five tokens, oldest first.
   */
  private final ArrayList<String> recentTokens = new ArrayList();
  private String token = null, sessionKey = null;
  private String deviceId = null, loginId = null;
  private boolean rememberMe = false;

  /**
   * volatile makes a change visible to other threads at once, but a check followed by a set across
   * two calls is not atomic.
   */
  private volatile boolean refreshing = false;

  private IStorageListener storageListener;

  /** Told when the stored login status changes. */
  public interface IStorageListener {
    void onLoginStatusChanged(boolean isLoggedIn);
  }

  public AuthenticationStorage(final Context context, final Log log, final boolean persistent) {
    this.log = log;
    this.preferences = new AuthenticationPreferenceManager(context, log);
    this.persistent = persistent;

    this.token = this.preferences.getToken();
    this.sessionKey = this.preferences.getSessionKey();
    this.deviceId = this.preferences.getDeviceId();
    this.loginId = this.preferences.getLoginId();
    this.rememberMe = this.preferences.getRememberMe();
  }

  public final boolean isAuthenticated() {
    return this.preferences.isAuthenticated();
  }

  public final void setStorageListener(final IStorageListener storageListener) {
    this.storageListener = storageListener;
  }

  public final String getSessionKey() {
    return this.persistent ? this.sessionKey : "";
  }

  public final void setSessionKey(final String sessionKey) {
    if(this.persistent) {
      this.sessionKey = sessionKey;
      this.preferences.setSessionKey(this.sessionKey);
    }
  }

  public final String getDeviceId() {
    return this.deviceId;
  }

  public final void setDeviceId(final String deviceId) {
    this.deviceId = deviceId;
    this.preferences.setDeviceId(this.deviceId);
  }

  public final void setLoginId(final String loginId) {
    this.loginId = loginId;
    this.preferences.setLoginId(this.loginId);
  }

  public final String getLoginId() {
    return this.loginId;
  }

  public final void setAuthenticated(final boolean authenticated) {
    this.preferences.setAuthenticated(authenticated);
    if(this.storageListener != null) {
      this.storageListener.onLoginStatusChanged(authenticated);
    }
  }

  public final String getToken() {
    return this.token;
  }

  public final void setToken(final String token) {
    this.token = token;
    this.preferences.setToken(this.token);
  }

  /**
   * Resets the stored values but leaves rememberMe and the authenticated flag as they are; the
   * session key stays untouched when not persistent.
   */
  public final void clear() {
    this.setSessionKey("");
    this.setDeviceId("");
    this.setToken("");
    this.lifetime = 0L;
    this.startTime = 0L;
    this.setLoginId(null);
  }

  /**
   * Expired once half the lifetime has passed: with startTime 1000 and lifetime 600 it turns true
   * after 1300 ms since the epoch. After clear both are 0, so it is true at any present time.
   */
  public final boolean isExpired(final int referenceTime) {
    return System.currentTimeMillis() > this.startTime + this.lifetime / 2L;
  }

  public final void setRememberMe(final boolean rememberMe) {
    this.rememberMe = rememberMe;
    this.preferences.setRememberMe(this.rememberMe);
  }

  public final boolean getRememberMe() {
    return this.rememberMe;
  }

  /**
   * A token already present is not re-added and keeps its place; on overflow the oldest, at index
   * 0, is dropped. Adding six distinct tokens leaves the last five.
   */
  public final void addRecentToken(final String token) {
    synchronized(this.recentTokens) {
      if(!this.recentTokens.contains(token)) {
        this.recentTokens.add(token);
      }

      // keep only the five most recent tokens
      while(this.recentTokens.size() > 5) {
        this.recentTokens.remove(0);
      }

    }
  }

  public final boolean containsRecentToken(final String token) {
    synchronized(this.recentTokens) {
      final boolean result = this.recentTokens.contains(token);
      return result;
    }
  }

  public final void setRefreshing(final boolean refreshing) {
    this.refreshing = refreshing;
  }

  public final boolean isRefreshing() {
    return this.refreshing;
  }

  public final void registerPreferenceListener(final String userName, final SharedPreferences.OnSharedPreferenceChangeListener listener) {
    this.preferences.registerListener(userName, listener);
  }

  public final void unregisterPreferenceListener(final String userName, final SharedPreferences.OnSharedPreferenceChangeListener listener) {
    this.preferences.unregisterListener(userName, listener);
  }

  public final String getStoredDeviceId() {
    return this.preferences.getDeviceId();
  }

  public final boolean hasStoredCredentials() {
    return this.preferences.hasStoredCredentials();
  }

  public final void clearPreferences() {
    this.preferences.clear();
  }
}
