package com.bridato.syncdrive.android.ui.gui.dialogs.factory;

import android.app.Notification;
import android.content.Context;
import android.support.v7.app.NotificationCompat;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Builds the app's status-bar notifications: compat builders for progress notifications, and
 * wrapped notifications whose title, text and tap intent are filled in afterwards.
 */
@Singleton
public class NotificationFactory {

    @Inject
    public NotificationFactory() {
    }

    /**
     * A builder with the small icon, stamped now.
     */
    public static NotificationCompat.Builder createBuilder(Context context, int icon) {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        builder.setSmallIcon(icon);
        builder.setWhen(System.currentTimeMillis());
        return builder;
    }

    /**
     * A builder with the small icon, the ticker text and the time shown.
     */
    public static NotificationCompat.Builder createBuilder(Context context, int icon, String ticker, long when) {
        NotificationCompat.Builder builder = createBuilder(context, icon);
        builder.setTicker(ticker);
        builder.setWhen(when);
        return builder;
    }

    /**
     * A notification with icon, ticker, time and flags (Notification.FLAG_*); its title, text and
     * tap intent are set through the wrapper.
     */
    public NotificationFactory$NotificationWrapper createNotification(Context context, int icon,
            CharSequence ticker, long when, int flags) {
        NotificationCompat.Builder builder = createBuilder(context, icon);
        builder.setTicker(ticker);
        builder.setWhen(when);
        Notification notification = builder.build();
        notification.flags |= flags;
        return new NotificationFactory$NotificationWrapper(notification);
    }

    /**
     * A notification with the application's icon and nothing else set yet.
     */
    public NotificationFactory$NotificationWrapper createEmptyWrapper(Context context) {
        int icon = context.getApplicationInfo().icon;
        if (icon == 0) {
            icon = android.R.drawable.stat_notify_sync;
        }
        return new NotificationFactory$NotificationWrapper(createBuilder(context, icon).build());
    }
}
