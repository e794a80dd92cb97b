package com.bridato.syncdrive.android.ui.homescreen;

import android.content.SharedPreferences;

/**
 * Home screen helpers that read the app's preferences.
 */
public final class Utils {

    private Utils() {
    }

    /**
     * Whether the user's vault is being filled right now: its repository exists
     * ("repoandfoldercreatedkey") and a backup is running ("backup_status" 1). While it is, the
     * home screen's last-sync label follows the items that arrive.
     */
    public static boolean isVaultBeingCreated(SharedPreferences preferences) {
        return preferences.getBoolean("repoandfoldercreatedkey", false) && preferences.getInt("backup_status", 0) == 1;
    }
}
