package com.bridato.syncdrive.android.ui.gui.fragments;

import com.bridato.syncdrive.android.model.Constants;

/**
 * Told how the sign-in answered (full access, offline only, blocked), so the screen can show what
 * that mode allows.
 */
public interface OnAppModeChangedListener {

    void onAuthResponse(Constants.AuthResponseStage response, boolean success);
}
