package com.bridato.syncdrive.android.ui.permission.listeners;

import android.app.Activity;
import android.view.View;

import com.bridato.syncdrive.android.ui.application.SyncDrive;

/**
 * The Exit button of the permission dialogs: the app's screens are told to close (the exit
 * broadcast) and the activity's task is finished.
 */
public class AppExitListener implements View.OnClickListener {

    private final Activity activity;

    public AppExitListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        SyncDrive.sendExitBroadcast(activity);
        activity.finishAffinity();
    }
}
