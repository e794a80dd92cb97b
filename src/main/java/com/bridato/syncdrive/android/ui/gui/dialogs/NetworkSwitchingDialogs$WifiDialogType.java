package com.bridato.syncdrive.android.ui.gui.dialogs;

/**
 * The questions NetworkSwitchingDialogs puts to the user when the network changes under a
 * transfer.
 */
public enum NetworkSwitchingDialogs$WifiDialogType {
    /**
     * Wi-Fi was lost: go on over the mobile network?
     */
    WIFI_SWITCHING_TO_MOBILE_QUESTION
}
