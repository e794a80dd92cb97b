/*
 * Decides whether the app should act as offline by combining three inputs: the auth response stage
 * from IntentActivityManager, the connected flag from WifiStatusProvider, and the remember-me
 * setting in AuthenticationStorage. Some query methods, such as isOffline and updateOnlineState,
 * also call notifyStateChanged, which asks the activity manager to handle auth state. Listeners
 * are held weakly and receive network error, connected and app-online events. While logged out,
 * the manager watches the "GeneralPref" preferences for the login status key and stops watching
 * shortly after a login appears.
 */
package com.bridato.syncdrive.android.model.gui.nativeintegration;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.bridato.syncdrive.android.model.Constants;
import com.bridato.syncdrive.android.model.util.WifiStatusProvider;
import com.minonia.auth.AuthenticationStorage;
import com.minonia.util.Log;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Named;
import javax.inject.Provider;
import javax.inject.Singleton;

@Singleton
public class OfflineModeManager
  implements SharedPreferences.OnSharedPreferenceChangeListener
{
  private Handler handler;
  /**
   * Written under this object's lock in updateConnectivity but read without it by the query
   * methods, so it is volatile to keep those reads current.
   */
  volatile boolean connected = true;

  /**
   * Seeded from isAuthenticated, cleared by onLogout and rewritten from the login status
   * preference; notifyStateChanged branches on it.
   */
  private boolean loggedIn = false;

  /**
   * Null means no telephony receiver is running; stopTelephonyListener unregisters it and resets
   * it to null.
   */
  private OfflineModeManager$TelephonyStateListener telephonyListener = null;
  /**
   * Stops the preference listener from being registered twice; only the delayed runnable in
   * onSharedPreferenceChanged clears it.
   */
  volatile boolean listenerRegistered = false;
  /**
   * Last result of updateOnlineState, kept so a connected event fires only on a change from not
   * online to online.
   */
  private volatile boolean lastOnlineState = false;
  final Context context;
  final AuthenticationStorage authStorage;
  /**
   * Weak references let listeners be garbage collected; cleared references stay in the list and
   * are skipped on dispatch.
   */
  private final List<WeakReference<OfflineModeManager$OnAppNetworkChangedListener>> networkListeners;
  private final Log log;
  final Provider<IntentActivityManager> activityManagerProvider;
  final WifiStatusProvider wifiStatusProvider;
  private final boolean quietOfflineMode;

  @Inject
  public OfflineModeManager(Context context, Provider<IntentActivityManager> activityManagerProvider, WifiStatusProvider wifiStatusProvider, AuthenticationStorage authenticationStorage, Log log, @Named("quietOfflineMode") boolean quietOfflineMode)
  {
    this.context = context;
    this.networkListeners = new ArrayList();
    this.activityManagerProvider = activityManagerProvider;
    this.wifiStatusProvider = wifiStatusProvider;
    this.log = log;
    this.authStorage = authenticationStorage;
    this.loggedIn = this.authStorage.isAuthenticated();
    this.quietOfflineMode = quietOfflineMode;
    // Only a logged-out manager listens for the login status preference; a logged-in one starts
    // listening after onLogout.
    if (!loggedIn) {
      registerPreferenceListener();
    }
    handler = new Handler(Looper.getMainLooper());
    connected = wifiStatusProvider.isConnected();
  }

  private void registerPreferenceListener()
  {
    // The flag check means repeated calls, such as onLogout after the constructor already
    // registered, register only once.
    if (!listenerRegistered) {
      authStorage.registerPreferenceListener("GeneralPref", this);
      this.listenerRegistered = true;
    }
  }

  public final void onLogout() {
    this.loggedIn = false;
    // Resumes watching preferences so the next login sets loggedIn back to true.
    registerPreferenceListener();
  }

  public final void addListener(OfflineModeManager$OnAppNetworkChangedListener networkListener) {
    // Duplicates are found by identity, so adding the same listener twice keeps a single entry.
    synchronized (this.networkListeners) {
      Iterator iterator = this.networkListeners.iterator();
      while (iterator.hasNext()) {
        WeakReference reference = (WeakReference)iterator.next();
        if ((reference != null) && (reference.get() == networkListener))
        {
          // already registered
          return;
        }
      }

      this.networkListeners.add(new WeakReference(networkListener));
    }
  }

  public final void removeListener(OfflineModeManager$OnAppNetworkChangedListener networkListener)
  {
    synchronized (this.networkListeners)
    {
      for (int i = 0; i < this.networkListeners.size(); i++)
      {
        WeakReference reference = (WeakReference)this.networkListeners.get(i);
        // Removes only the first entry that refers to this listener; the break ends the loop right
        // after the removal shifts the list.
        if ((reference == null) || (reference.get() != networkListener))
          continue;
        this.networkListeners.remove(i);
        break;
      }
    }
  }

  public final void dispatchNetworkError(Exception exception)
  {
    // Callbacks run on the caller's thread while the list lock is held, so add and remove calls
    // from other threads wait until dispatch ends.
    synchronized (this.networkListeners)
    {
      Iterator iterator = this.networkListeners.iterator();
      while (iterator.hasNext())
      {
        WeakReference reference = (WeakReference)iterator.next();
        OfflineModeManager$OnAppNetworkChangedListener listener = (OfflineModeManager$OnAppNetworkChangedListener)reference.get();
        if (listener == null) {
          continue;
        }
        listener.notifyNetworkError(exception);
      }
    }
  }

  public final void dispatchNetworkConnected(Constants.AuthResponseStage stage)
  {
    // Passes the stage through unchanged; updateOnlineState calls this with null.
    synchronized (this.networkListeners)
    {
      Iterator iterator = this.networkListeners.iterator();
      while (iterator.hasNext())
      {
        WeakReference reference = (WeakReference)iterator.next();
        OfflineModeManager$OnAppNetworkChangedListener listener = (OfflineModeManager$OnAppNetworkChangedListener)reference.get();
        if (listener == null) {
          continue;
        }

        listener.notifyNetworkConnected(stage);
      }

      return;
    }
  }

  public final void dispatchAppOnline()
  {
    synchronized (this.networkListeners)
    {
      Iterator iterator = this.networkListeners.iterator();
      while (iterator.hasNext())
      {
        WeakReference reference = (WeakReference)iterator.next();
        OfflineModeManager$OnAppNetworkChangedListener listener = (OfflineModeManager$OnAppNetworkChangedListener)reference.get();
        if (listener == null) {
          continue;
        }
        listener.notifyAppOnline();
      }
    }

    // After notifying, starts the telephony listener if none is running.
    if (this.telephonyListener == null)
    {
      synchronized (this) {
        startTelephonyListener();
      }
    }
  }

  public final boolean isOffline() {
    // Starts as offline and clears only when every test passes. The stage must not be
    // OFFLINE_MODE_ONLY, ALL_PASS or null count only while connected, and remember-me must be off.
    // For example, ALL_PASS while disconnected stays offline, while ALL_PASS, connected and
    // remember-me off gives false.
    boolean offline = true;
    Constants.AuthResponseStage stage = this.activityManagerProvider.get().getAuthResponseStage();
    if ((stage != Constants.AuthResponseStage.OFFLINE_MODE_ONLY) && ((stage != Constants.AuthResponseStage.ALL_PASS) || (this.connected)) && ((stage != null) || (this.connected)) && (!authStorage.getRememberMe()))
    {
      offline = false;
    }
    // Side effect of a query: while connected, a null or ALL_BLOCKED stage triggers
    // notifyStateChanged.
    if ((this.connected) && ((stage == null) || (stage == Constants.AuthResponseStage.ALL_BLOCKED))) {
      notifyStateChanged();
    }

    // Resets lastOnlineState when offline, so the next online result from updateOnlineState
    // dispatches a connected event.
    if (offline) {
      this.lastOnlineState = false;
    }
    return offline;
  }

  public final boolean isBlocked() {
    Constants.AuthResponseStage stage = this.activityManagerProvider.get().getAuthResponseStage();
    // The negation of isOffline's online test; for example, a null stage while connected with
    // remember-me off is not blocked.
    boolean blocked = (stage == Constants.AuthResponseStage.OFFLINE_MODE_ONLY) || ((stage == Constants.AuthResponseStage.ALL_PASS) && (!this.connected)) || ((stage == null) && (!this.connected)) || (this.authStorage.getRememberMe());

    return blocked;
  }

  public final boolean canUseOfflineMode() {
    Constants.AuthResponseStage stage = this.activityManagerProvider.get().getAuthResponseStage();
    // True only for OFFLINE_MODE_ONLY while connected and with offline mode enabled in the
    // activity manager.
    boolean usable = (stage == Constants.AuthResponseStage.OFFLINE_MODE_ONLY) && (this.connected) && (this.activityManagerProvider.get().isOfflineModeEnabled());
    return usable;
  }

  public final boolean updateOnlineState() {
    Constants.AuthResponseStage stage = this.activityManagerProvider.get().getAuthResponseStage();
    boolean online = (stage == Constants.AuthResponseStage.ALL_PASS) && (this.connected) && (!authStorage.getRememberMe());
    // Stages that need auth handling go to notifyStateChanged instead of a dispatch. Otherwise a
    // connected event fires only on a false-to-true change, so two online calls in a row dispatch
    // once.
    if (((stage == Constants.AuthResponseStage.OFFLINE_MODE_ONLY) && (this.connected)) || (stage == null) || (stage == Constants.AuthResponseStage.ALL_BLOCKED))
      notifyStateChanged();
    else if ((online) && (!this.lastOnlineState)) {
      dispatchNetworkConnected(null);
    }

    // Stored on every call, including the notifyStateChanged branch, so the next transition is
    // measured from this result.
    this.lastOnlineState = online;
    return online;
  }

  public final boolean isOfflineRestricted() {
    Constants.AuthResponseStage stage = this.activityManagerProvider.get().getAuthResponseStage();
    boolean restricted;
    // ALL_PASS is never restricted; of the other stages only OFFLINE_MODE_ONLY with offline access
    // allowed escapes, so a null stage gives true.
    if (stage == Constants.AuthResponseStage.ALL_PASS)
      restricted = false;
    else
      restricted = (stage != Constants.AuthResponseStage.OFFLINE_MODE_ONLY) || (!this.activityManagerProvider.get().isOfflineAccessAllowed());
    return restricted;
  }

  public final boolean updateConnectivity(boolean force) {
    synchronized (this) {
      // force sets connected without asking the Wi-Fi provider and never starts the telephony
      // listener.
      if (force)
        this.connected = true;
      else {
        this.connected = wifiStatusProvider.isConnected();
        // startTelephonyListener takes this same lock again, which Java allows because the lock is
        // reentrant.
        if ((!this.connected) && (this.telephonyListener == null))
          startTelephonyListener();
      }
      return this.connected;
    }
  }

  private void startTelephonyListener()
  {
    synchronized (this)
    {
      // Both callers check that telephonyListener is null before calling.
      this.telephonyListener = new OfflineModeManager$TelephonyStateListener(this);
    }
  }

  public final void stopTelephonyListener()
  {
    synchronized (this)
    {
      if (this.telephonyListener != null)
      {
        OfflineModeManager$TelephonyStateListener listener = this.telephonyListener;
        try
        {
          // Any exception from unregisterReceiver, such as for a receiver that was never
          // registered, is ignored, and the field is cleared regardless.
          this.context.unregisterReceiver(listener);
        }
        catch (Exception e)
        {
        }
        this.telephonyListener = null;
      }
    }
  }

  final void notifyStateChanged() {
    // With remember-me on, no auth handling happens. When logged in, every call hands off to
    // handleAuthState; when logged out, only the ALL_BLOCKED stage does.
    if ((this.loggedIn) && (!authStorage.getRememberMe()))
      activityManagerProvider.get().handleAuthState();
    else if ((!this.loggedIn) && (!authStorage.getRememberMe()) && (activityManagerProvider.get().getAuthResponseStage() == Constants.AuthResponseStage.ALL_BLOCKED))
      activityManagerProvider.get().handleAuthState();
  }
  @Override
  public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key)
  {
    // Other keys in the same preferences are ignored.
    if ("user_login_status_key".equals(key)) {
      // the login status is stored as a String value
      this.loggedIn = Boolean.valueOf(sharedPreferences.getString("user_login_status_key", "false"));
      if ((this.loggedIn) && (this.listenerRegistered))
      {
        // Unregistering is posted to the main thread with a 10 ms delay, and listenerRegistered
        // stays true until the runnable runs.
        this.handler.postDelayed(new Runnable()
        {
          public void run()
          {
            OfflineModeManager.this.authStorage.unregisterPreferenceListener("GeneralPref", OfflineModeManager.this);
            OfflineModeManager.this.listenerRegistered = false;
          }
        }
                , 10L);
      }
    }
  }


  /**
   * Whether the app supports working offline at all.
   */
  public final boolean isOfflineModeEnabled()
  {
    return this.activityManagerProvider.get().isOfflineModeEnabled();
  }

  /**
   * The offline state now: the same condition as isOffline, without its side effects.
   */
  public final boolean getState()
  {
    return isBlocked();
  }

  public final boolean isQuietOfflineMode()
  {
    return this.quietOfflineMode;
  }
}
