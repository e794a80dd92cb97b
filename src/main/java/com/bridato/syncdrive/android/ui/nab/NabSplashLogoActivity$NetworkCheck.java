package com.bridato.syncdrive.android.ui.nab;

/**
 * Told the outcome of the splash screen's network check.
 */
public interface NabSplashLogoActivity$NetworkCheck {
    void checkNetwork(boolean isOnline);
}
