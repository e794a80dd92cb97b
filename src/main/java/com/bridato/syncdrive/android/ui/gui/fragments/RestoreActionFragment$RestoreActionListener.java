package com.bridato.syncdrive.android.ui.gui.fragments;

/**
 * Implemented by the activity hosting RestoreActionFragment: told when the user starts the
 * restore, before the roaming and messaging-app checks.
 */
public interface RestoreActionFragment$RestoreActionListener {

    void onRestoreStarted();
}
