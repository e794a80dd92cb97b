package com.bridato.syncdrive.android.model.util;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import com.minonia.util.Log;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Sets up the app's notifications and posts them. From Android 8 on a notification shows only in a
 * channel, so initialize() creates the app's channel (CHANNEL_ID), the channel to build the app's
 * notifications with.
 */
@Singleton
public class NotificationUtils {

    public static final String CHANNEL_ID = "app_notifications";

    private final Context context;
    private final Log log;

    @Inject
    public NotificationUtils(Context context, Log log) {
        this.context = context;
        this.log = log;
    }

    /**
     * Creates the app's notification channel; called once at application start.
     */
    public final void initialize() {
        if (Build.VERSION.SDK_INT >= 26) {
            NotificationManager notificationManager =
                    (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            CharSequence name = context.getApplicationInfo().loadLabel(context.getPackageManager());
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, name, NotificationManager.IMPORTANCE_DEFAULT);
            notificationManager.createNotificationChannel(channel);
            log.d("NotificationUtils", "notification channel ", CHANNEL_ID, " created");
        }
    }

    /**
     * Posts the notification under the id; a later post with the same id replaces it.
     */
    public static void showNotification(NotificationManager notificationManager, int notificationId, Notification notification) {
        if (notificationManager != null && notification != null) {
            notificationManager.notify(notificationId, notification);
        }
    }
}
