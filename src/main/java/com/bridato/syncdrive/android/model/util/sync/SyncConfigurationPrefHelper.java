package com.bridato.syncdrive.android.model.util.sync;

import android.content.ContentResolver;
import android.content.SharedPreferences;
import android.database.ContentObserver;
import android.os.Handler;
import android.os.Looper;

import com.fusionone.android.sync.provider.Settings;
import com.fusionone.android.sync.provider.Settings$SettingsTable;
import com.minonia.util.Log;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * The user's sync settings, kept in the settings provider as integers (1 on, 0 off): which data
 * classes are backed up ("photos.sync", "contacts.sync" ...), Wi-Fi only ("is.wifi.on"), and
 * whether the user has configured the sync ("sync.settings.applied"). Between register and
 * unregister the values read are cached and the cache follows the provider's changes.
 */
@Singleton
public class SyncConfigurationPrefHelper {

    static final String TAG = "SyncConfigurationPrefHelper";

    /**
     * The data classes of the media backup, "document.sync" last.
     */
    public static final String[] SYNC_KEYS = { "photos.sync", "videos.sync", "music.sync", "document.sync" };

    static final String SETTINGS_APPLIED = "sync.settings.applied";

    private final ContentResolver contentResolver;

    private final Log log;

    private final ConcurrentHashMap<String, Boolean> cache = new ConcurrentHashMap<String, Boolean>();

    private volatile boolean registered;

    private final CopyOnWriteArrayList<SharedPreferences.OnSharedPreferenceChangeListener> listeners =
            new CopyOnWriteArrayList<SharedPreferences.OnSharedPreferenceChangeListener>();

    private final ContentObserver observer = new ContentObserver(new Handler(Looper.getMainLooper())) {
        @Override
        public void onChange(boolean selfChange) {
            cache.clear();
            notifyListeners(null);
        }
    };

    @Inject
    public SyncConfigurationPrefHelper(ContentResolver contentResolver, Log log) {
        this.contentResolver = contentResolver;
        this.log = log;
    }

    /**
     * Starts caching the settings and following their changes.
     */
    public void register() {
        if (!registered) {
            contentResolver.registerContentObserver(Settings$SettingsTable.CONTENT_URI, true, observer);
            registered = true;
        }
    }

    public void unregister() {
        if (registered) {
            contentResolver.unregisterContentObserver(observer);
            registered = false;
            cache.clear();
        }
    }

    /**
     * Reads the data-class settings afresh.
     */
    public void init() {
        cache.clear();
        for (String key : SYNC_KEYS) {
            getBoolean(key);
        }
    }

    /**
     * True when the setting is stored as 1.
     */
    public boolean getBoolean(String name) {
        Boolean value = registered ? cache.get(name) : null;
        if (value == null) {
            value = Integer.valueOf(1).equals(Settings$SettingsTable.getIntSetting(contentResolver, name));
            if (registered) {
                cache.put(name, value);
            }
        }
        return value.booleanValue();
    }

    public void setBoolean(String name, boolean value) {
        Settings.createOrUpdateSetting(contentResolver, name, value ? 1 : 0);
        if (registered) {
            cache.put(name, value);
        }
        notifyListeners(name);
    }

    /**
     * The listener is told (with no preferences, and the setting's name or null when any may have
     * changed) when a sync setting changes.
     */
    public void addListener(SharedPreferences.OnSharedPreferenceChangeListener listener) {
        if (listener != null) {
            listeners.addIfAbsent(listener);
        }
    }

    public void removeListener(SharedPreferences.OnSharedPreferenceChangeListener listener) {
        listeners.remove(listener);
    }

    private void notifyListeners(String name) {
        for (SharedPreferences.OnSharedPreferenceChangeListener listener : listeners) {
            listener.onSharedPreferenceChanged(null, name);
        }
    }

    /**
     * True when the data class of the key ("photos.sync", "contacts.sync" ...) is backed up.
     */
    public boolean isSyncEnabled(String syncKey) {
        return getBoolean(syncKey);
    }

    /**
     * True when the media backup runs by itself: at least one media data class is on.
     */
    public boolean isAutoSyncEnabled() {
        for (String key : SYNC_KEYS) {
            if (getBoolean(key)) {
                return true;
            }
        }
        return false;
    }

    /**
     * True once the user has chosen the data classes to back up.
     */
    public boolean isSyncConfigured() {
        return getBoolean(SETTINGS_APPLIED);
    }

    public void setSettingsApplied(boolean applied) {
        setBoolean(SETTINGS_APPLIED, applied);
    }
}
