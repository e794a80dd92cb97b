package com.bridato.syncdrive.android.ui.gui.activities;

import android.content.Context;
import android.content.Intent;

import com.bridato.syncdrive.android.model.Constants;
import com.bridato.syncdrive.android.model.configuration.ApiConfigManager;
import com.bridato.syncdrive.android.model.configuration.ApiConfigUpdater;
import com.bridato.syncdrive.android.model.gui.nativeintegration.IntentActivityManager;
import com.bridato.syncdrive.android.model.gui.nativeintegration.OfflineModeManager;
import com.bridato.syncdrive.android.model.util.WifiStatusProvider;
import com.bridato.syncdrive.android.ui.R;
import com.bridato.syncdrive.android.ui.application.SyncDrive;
import com.minonia.util.Log;

import javax.inject.Inject;
import javax.inject.Provider;
import javax.inject.Singleton;

/**
 * The screens' side of sign-in (the model's IntentActivityManager): it works out the auth response
 * stage from the stored sign-in and the connection, tells the offline mode manager's listeners (the
 * screens) about it, and sends a user who is not signed in back to the app's start screen. It also
 * keeps the action tag of the intent that opened the main screen and runs configuration syncs.
 */
@Singleton
public class IntentActivityManagerImpl implements IntentActivityManager {

    private static final String TAG = "IntentActivityManagerImpl";

    private final Context context;
    private final Log log;
    private final Provider<SyncDrive> syncDriveProvider;
    private final Provider<OfflineModeManager> offlineModeManagerProvider;
    private final WifiStatusProvider wifiStatusProvider;
    private final Provider<ApiConfigUpdater> apiConfigUpdaterProvider;
    private final Provider<ApiConfigManager> apiConfigManagerProvider;

    private volatile Constants.AuthResponseStage authResponseStage;
    private volatile String actionTag = "";
    private boolean handling;
    private boolean signInRequested;

    @Inject
    public IntentActivityManagerImpl(Context context, Log log, Provider<SyncDrive> syncDriveProvider,
            Provider<OfflineModeManager> offlineModeManagerProvider, WifiStatusProvider wifiStatusProvider,
            Provider<ApiConfigUpdater> apiConfigUpdaterProvider, Provider<ApiConfigManager> apiConfigManagerProvider) {
        this.context = context;
        this.log = log;
        this.syncDriveProvider = syncDriveProvider;
        this.offlineModeManagerProvider = offlineModeManagerProvider;
        this.wifiStatusProvider = wifiStatusProvider;
        this.apiConfigUpdaterProvider = apiConfigUpdaterProvider;
        this.apiConfigManagerProvider = apiConfigManagerProvider;
    }

    @Override
    public Constants.AuthResponseStage getAuthResponseStage() {
        return authResponseStage;
    }

    @Override
    public boolean hasPendingAuthResponse() {
        return authResponseStage != null;
    }

    /**
     * Works the stage out again: a provisioned user gets ALL_PASS when connected and
     * OFFLINE_MODE_ONLY when not; anybody else ALL_BLOCKED, and is sent to the start screen once.
     * The screens hear the new stage through the offline mode manager.
     */
    @Override
    public void handleAuthState() {
        Constants.AuthResponseStage stage;
        synchronized (this) {
            // Listeners told below may ask the offline mode manager, which can call back here.
            if (handling) {
                return;
            }
            handling = true;
        }
        try {
            if (syncDriveProvider.get().isProvisioned()) {
                stage = wifiStatusProvider.isConnected() ? Constants.AuthResponseStage.ALL_PASS
                        : Constants.AuthResponseStage.OFFLINE_MODE_ONLY;
                signInRequested = false;
            } else {
                stage = Constants.AuthResponseStage.ALL_BLOCKED;
            }
            authResponseStage = stage;
            log.d(TAG, "auth response stage ", stage);
            offlineModeManagerProvider.get().dispatchNetworkConnected(stage);
            if (stage == Constants.AuthResponseStage.ALL_BLOCKED && !signInRequested) {
                signInRequested = true;
                Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
                if (launch != null) {
                    launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    context.startActivity(launch);
                }
            }
        } finally {
            synchronized (this) {
                handling = false;
            }
        }
    }

    @Override
    public boolean isOfflineModeEnabled() {
        return context.getResources().getBoolean(R.bool.offline_mode_enabled);
    }

    @Override
    public boolean isOfflineAccessAllowed() {
        return context.getResources().getBoolean(R.bool.offline_access_allowed);
    }

    @Override
    public String getActionTag() {
        return actionTag;
    }

    @Override
    public String getAboutActionTag() {
        return actionTag.length() == 0 ? "" : actionTag + ".about";
    }

    /**
     * Keeps the action tag the opening intent carries (extra "action_tag"); none gives "".
     */
    public void setLaunchIntent(Intent intent) {
        String tag = intent != null ? intent.getStringExtra("action_tag") : null;
        actionTag = tag != null ? tag : "";
    }

    /**
     * Downloads the user's configuration again on a worker thread (as the sync check does); it is
     * loaded anew, so the configuration change listeners hear the result even when its version is
     * the one in use, and a configuration then at hand marks it refreshed.
     */
    @Override
    public void startConfigSync() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean refreshed = apiConfigUpdaterProvider.get().getCarrierDetails(true) != null;
                log.d(TAG, "config sync done: ", refreshed);
                if (refreshed) {
                    apiConfigManagerProvider.get().configRefreshed = true;
                }
            }
        }, "ConfigSync").start();
    }
}
