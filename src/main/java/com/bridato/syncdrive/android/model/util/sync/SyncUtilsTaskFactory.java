/*
 * Assembles a SyncUtilsTask for each backup request from collaborators the injector supplies. The
 * context, log, preferences, configuration manager and sync state are held once and handed to
 * every task it builds. The sync service checker, configuration updater and authentication manager
 * are drawn from their providers at each create call, so a task gets whatever instance the binding
 * yields at that moment. The local media scanner is passed on as its provider, so the task obtains
 * one only when it needs it.
 */
package com.bridato.syncdrive.android.model.util.sync;

import android.content.Context;

import com.bridato.syncdrive.android.model.configuration.ApiConfigManager;
import com.bridato.syncdrive.android.model.configuration.ApiConfigUpdater;
import com.bridato.syncdrive.android.model.datalayer.gui.callback.AbstractGuiCallback;
import com.bridato.syncdrive.android.model.gui.description.local.LocalMediaScanner;
import com.minonia.auth.AuthenticationManager;
import com.minonia.storage.preferences.PreferencesEndPoint;
import com.minonia.util.Log;

import javax.inject.Inject;
import javax.inject.Provider;

/**
 * Builds the SyncUtilsTask of one backup request with the injected collaborators.
 */
public class SyncUtilsTaskFactory {

    private final Context context;
    private final Log log;
    /**
     * Providers rather than instances, so the checker, updater and authentication manager are
     * resolved per create call instead of once when the factory is built.
     */
    private final Provider<SyncServiceChecker> syncServiceCheckerProvider;
    private final PreferencesEndPoint preferencesEndPoint;
    private final Provider<ApiConfigUpdater> apiConfigUpdaterProvider;
    private final ApiConfigManager apiConfigManager;
    private final Provider<AuthenticationManager> authenticationManagerProvider;
    private final SyncState syncState;
    /**
     * Kept as a provider and forwarded to the task unresolved.
     */
    private final Provider<LocalMediaScanner> localMediaScannerProvider;

    @Inject
    public SyncUtilsTaskFactory(Context context, Log log, Provider<SyncServiceChecker> syncServiceCheckerProvider,
            PreferencesEndPoint preferencesEndPoint, Provider<ApiConfigUpdater> apiConfigUpdaterProvider,
            ApiConfigManager apiConfigManager, Provider<AuthenticationManager> authenticationManagerProvider,
            SyncState syncState, Provider<LocalMediaScanner> localMediaScannerProvider) {
        this.context = context;
        this.log = log;
        this.syncServiceCheckerProvider = syncServiceCheckerProvider;
        this.preferencesEndPoint = preferencesEndPoint;
        this.apiConfigUpdaterProvider = apiConfigUpdaterProvider;
        this.apiConfigManager = apiConfigManager;
        this.authenticationManagerProvider = authenticationManagerProvider;
        this.syncState = syncState;
        this.localMediaScannerProvider = localMediaScannerProvider;
    }

    /**
     * @param refreshConfig whether the task refreshes the configuration first
     */
    public SyncUtilsTask create(AbstractGuiCallback<Boolean> callback, boolean refreshConfig) {
        // Each get() runs here once per task, in argument order; callback and refreshConfig are
        // forwarded unchanged alongside the shared instances.
        return new SyncUtilsTask(context, log, syncServiceCheckerProvider.get(), preferencesEndPoint,
                apiConfigUpdaterProvider.get(), apiConfigManager, authenticationManagerProvider.get(), syncState,
                callback, localMediaScannerProvider, refreshConfig);
    }
}
