/*
 * Passes VaultSyncManager events on to Callback. register() adds this object to the manager as
 * both a sync listener and a progress listener, and unregister() removes it. Successful syncs and
 * progress reports reach the callback, and failures are not passed on.
 */
package com.bridato.syncdrive.android.model.homescreen.engine.observers;

import com.bridato.syncdrive.android.model.util.sync.dv.VaultSyncManager;
import com.minonia.util.Log;

public class VaultObserver extends Observer
        implements VaultSyncManager.OnVaultSyncListener, VaultSyncManager.OnVaultSyncProgressListener {
    static final String TAG = VaultObserver.class.getSimpleName();
    final Callback callback;
    final VaultSyncManager vaultSyncManager;


    public VaultObserver(final VaultSyncManager vaultSyncManager,
                                final Log log, final Callback callback) {
        // The context is null because neither hook uses the content resolver; both are overridden
        // to go through VaultSyncManager.
        super(null, log);
        this.vaultSyncManager = vaultSyncManager;
        this.callback = callback;
    }

    @Override
    protected final void registerObserver() {
        vaultSyncManager.addListener(this);
    }

    @Override
    public void onChange(boolean selfChange) {
    }
    @Override
    protected final void unregisterObserver() {
        vaultSyncManager.removeListener(this);
    }

    @Override
    public void onSyncSucceed(long syncCount, boolean toRefreshUi) {
        callback.onVaultSyncSucceed(syncCount, toRefreshUi);
    }

    @Override
    public void onSyncFailed() {
    }

    @Override
    public final void onSyncProgress(final boolean isFinished) {
        // The isFinished value arrives in the callback as its toRefreshUi argument.
        callback.onVaultSyncProgress(isFinished);
    }

    public interface Callback {
        void onVaultSyncProgress(boolean toRefreshUi);
        void onVaultSyncSucceed(long syncCount, boolean toRefreshUi);
    }
}
