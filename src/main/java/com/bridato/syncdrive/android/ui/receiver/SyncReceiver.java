/*
 * Starts the app's own sync service for two pending-sync actions, matched ignoring case; any other
 * action is ignored. The service intent carries a SYNC_RECEIVER flag, the account name when the
 * broadcast has one, and the whole broadcast under OP_TRIGGER.
 */
package com.bridato.syncdrive.android.ui.receiver;

import android.content.Context;
import android.content.Intent;

import com.bridato.syncdrive.android.model.application.InjectedBroadcastReceiver;
import com.minonia.util.Log;

import javax.inject.Inject;

/**
 * Forwards sync-pending and retry-pending broadcasts to the sync service.
 */
public class SyncReceiver extends InjectedBroadcastReceiver {

    @Inject
    protected Log mLog;

    @Override
    public void onReceive(final Context context, Intent intent) {
        super.onReceive(context, intent);
        if (intent.getAction().equalsIgnoreCase(
                "com.minonia.android.sync.notifications.ACTION_SYNC_PENDING") ||
                intent.getAction().equalsIgnoreCase(
                        "com.fusionone.android.sync.notifications.ACTION_RETRY_PENDING"))
        {
            getClass().getName();
            Intent startUpIntent = new Intent("com.minonia.android.sync.contentHub.service.ReceiverAction");
            // A service intent must name its package (Android 5 and later): the sync service is
            // the app's own.
            startUpIntent.setPackage(context.getPackageName());
            startUpIntent.putExtra("SYNC_RECEIVER", true);
            // Copied only when present, so for a broadcast without an account name the extra stays
            // absent on the service intent.
            if (intent.hasExtra("com.minonia.android.sync.extra.ACCOUNT_NAME")) {
                startUpIntent.putExtra("com.minonia.android.sync.extra.ACCOUNT_NAME",
                        intent.getExtras().getString("com.minonia.android.sync.extra.ACCOUNT_NAME"));
            }
            // Intent is Parcelable, so the service receives the original action and extras nested
            // inside this extra.
            startUpIntent.putExtra("OP_TRIGGER", intent);
            context.startService(startUpIntent);
        }
    }
}
