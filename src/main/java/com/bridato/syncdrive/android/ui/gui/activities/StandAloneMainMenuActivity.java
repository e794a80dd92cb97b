/*
 * Builds the standalone home screen on top of MainActivity. onCreate lays out a transfer button
 * and a status line and turns on the sliding menu. The overridden setUpViews and refreshViews then
 * rewrite that status line as online or offline.
 */
package com.bridato.syncdrive.android.ui.gui.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.bridato.syncdrive.android.model.Constants;
import com.bridato.syncdrive.android.ui.R;
import com.bridato.syncdrive.android.ui.nab.util.ActivityLauncher;

import javax.inject.Inject;

/**
 * Home screen of the content-transfer-only (standalone) version: it offers the phone-to-phone
 * transfer and carries the standalone sliding menu (home, contacts, tools, settings, logout).
 */
public final class StandAloneMainMenuActivity extends MainActivity implements View.OnClickListener {

    @Inject
    ActivityLauncher mActivityLauncher;

    private TextView statusText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getExited()) {
            return;
        }
        setContentView(R.layout.stand_alone_main_menu);
        setActionBarTitle(R.string.home_screen_title);
        enableSlidingMenu(R.string.sliding_menu_title);
        statusText = (TextView) findViewById(R.id.stand_alone_status);
        findViewById(R.id.stand_alone_transfer_button).setOnClickListener(this);
        // Raised only after statusText is assigned, because setUpViews and refreshViews both read
        // it.
        mUIInitialised = true;
        // While sign-in is still pending, a progress dialog covers the screen; refreshViews
        // dismisses it.
        if (mWaitForAuth) {
            displayProgressDialog();
        }
    }

    @Override
    protected boolean isStandAloneVersion() {
        // Always true here, so a new sliding menu fragment made by enableSlidingMenu gets
        // is_stand_alone_version true whatever the intent extras say.
        return true;
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.stand_alone_transfer_button) {
            mActivityLauncher.launchMCTFlow(this);
        }
    }

    @Override
    protected void setUpViews(Constants.AuthResponseStage stage, boolean offlineMode) {
        // Uses the offline flag passed in, whereas refreshViews asks mOfflineModeManager directly.
        statusText.setText(offlineMode ? R.string.stand_alone_offline : R.string.stand_alone_online);
    }

    @Override
    protected void refreshViews(boolean forceRefresh) {
        dismissProgressDialog();
        statusText.setText(mOfflineModeManager.isOffline() ? R.string.stand_alone_offline : R.string.stand_alone_online);
    }

    @Override
    protected Object getScreenTag() {
        return "StandAloneHomeScreen";
    }
}
