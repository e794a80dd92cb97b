package com.bridato.syncdrive.android.model.gui.nativeintegration;

import com.bridato.syncdrive.android.model.Constants;

/**
 * The screens' side of sign-in: the stage of the last authentication response, whether a
 * response is waiting for a screen to handle it, and the screen flows that follow (sign-in again,
 * configuration sync). Implemented by the ui and provided to the model (OfflineModeManager).
 */
public interface IntentActivityManager {

    /**
     * Stage of the last authentication response; null while none has arrived.
     */
    Constants.AuthResponseStage getAuthResponseStage();

    boolean hasPendingAuthResponse();

    /**
     * Acts on the current stage, e.g. leads the user back to sign-in when everything is blocked.
     */
    void handleAuthState();

    boolean isOfflineModeEnabled();

    boolean isOfflineAccessAllowed();

    /**
     * Instrumentation tag of the main screen, given by the intent that opened the app.
     */
    String getActionTag();

    String getAboutActionTag();

    /**
     * Downloads the configuration again and applies it.
     */
    void startConfigSync();
}
