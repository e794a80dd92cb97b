package com.bridato.syncdrive.android.model.util.listeners;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Target of the app's notifications that only have to go away when tapped: removes the
 * notification whose id the intent carries in its "notifid" extra.
 */
public class ClearNotifsBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        int notificationId = intent.getIntExtra("notifid", -1);
        if (notificationId != -1) {
            ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(notificationId);
        }
    }
}
