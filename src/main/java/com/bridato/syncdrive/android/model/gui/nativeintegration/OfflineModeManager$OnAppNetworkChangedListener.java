package com.bridato.syncdrive.android.model.gui.nativeintegration;

import com.bridato.syncdrive.android.model.Constants;

/**
 * Listener of the offline mode manager, held through a weak reference.
 */
public interface OfflineModeManager$OnAppNetworkChangedListener {

    void notifyNetworkError(Exception exception);

    /**
     * The network is back and the app may go online; the stage is null when the manager found it
     * online by itself.
     */
    void notifyNetworkConnected(Constants.AuthResponseStage stage);

    void notifyAppOnline();
}
