package com.bridato.syncdrive.android.ui.gui.activities;

import android.os.Bundle;

import com.bridato.syncdrive.android.model.configuration.ApplicationState;

/**
 * Base of the screens that other apps open directly (for example the contacts app's "add to
 * group"), so they may come up before the app went through its launch screen. Such a screen runs in
 * any application state; when the application has not started yet, it completes the start itself
 * (loads the stored configuration and marks the application running).
 */
public abstract class AbstractLauncherActivity extends MainActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!getExited() && mApiConfigManager.getApplicationState() == ApplicationState.STARTING) {
            mApiConfigManager.onApplicationStarted();
            mApiConfigManager.setApplicationState(ApplicationState.RUNNING);
        }
    }

    @Override
    protected boolean isApplicationStateValidForActivity(ApplicationState applicationState) {
        return true;
    }
}
