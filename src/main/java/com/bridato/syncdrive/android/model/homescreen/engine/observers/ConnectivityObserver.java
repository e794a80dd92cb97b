package com.bridato.syncdrive.android.model.homescreen.engine.observers;

import android.content.Context;

import com.bridato.syncdrive.android.model.Constants;
import com.bridato.syncdrive.android.model.gui.nativeintegration.OfflineModeManager;
import com.bridato.syncdrive.android.model.gui.nativeintegration.OfflineModeManager$OnAppNetworkChangedListener;
import com.minonia.util.Log;

/**
 * Listens to the offline mode manager and reports when the app gets its network back, so the
 * engine reloads what it could not load while offline. Network errors are not reported.
 */
public class ConnectivityObserver extends Observer implements OfflineModeManager$OnAppNetworkChangedListener {
    static final String TAG = ConnectivityObserver.class.getSimpleName();
    final OfflineModeManager offlineModeManager;
    final Callback callback;

    public ConnectivityObserver(final Context context, final OfflineModeManager offlineModeManager,
                                final Callback callback, final Log log) {
        super(context, log);
        this.offlineModeManager = offlineModeManager;
        this.callback = callback;
    }

    @Override
    public void onChange(boolean selfChange) {
    }

    @Override
    protected final void registerObserver() {
        offlineModeManager.addListener(this);
    }

    /**
     * Registered with the offline mode manager, not the content resolver.
     */
    @Override
    protected final void unregisterObserver() {
        offlineModeManager.removeListener(this);
    }

    @Override
    public final void notifyNetworkError(Exception exception) {
    }

    @Override
    public final void notifyNetworkConnected(Constants.AuthResponseStage stage) {
        callback.onConnectivityChanged();
    }

    @Override
    public final void notifyAppOnline() {
        callback.onConnectivityChanged();
    }

    public interface Callback {
        void onConnectivityChanged();
    }
}
