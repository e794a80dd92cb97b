package com.bridato.syncdrive.android.ui.atp;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

/**
 * Listens, while the re-authentication dialog is up, to the sign-in screen's broadcasts
 * (AUTH_DIALOG_RESUMED): when the sign-in screen is in front the dialog gives way to it, and when
 * the sign-in screen was closed the dialog offers the retry again. Registers itself on creation;
 * context is the screen it was registered with.
 */
class AtpAuthRetryActivity$AuthDialogEventReceiver extends BroadcastReceiver {

    static final String ACTION_AUTH_DIALOG_RESUMED = "com.bridato.syncdrive.android.ui.atp.AUTH_DIALOG_RESUMED";

    final AtpAuthRetryActivity activity;

    final Context context;

    AtpAuthRetryActivity$AuthDialogEventReceiver(AtpAuthRetryActivity activity) {
        this.activity = activity;
        this.context = activity;
        IntentFilter filter = new IntentFilter(ACTION_AUTH_DIALOG_RESUMED);
        // The broadcasts come from this app's own sign-in screen only.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(this, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(this, filter);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getBooleanExtra("activity_force_closed", false)) {
            // The sign-in screen went away without a sign-in: the retry can be offered again.
            activity.showProgressDialog(false);
        } else if (intent.getBooleanExtra("app_in_registration_process", false)) {
            // The sign-in screen is in front: this dialog is no longer needed.
            activity.finish();
        }
    }
}
