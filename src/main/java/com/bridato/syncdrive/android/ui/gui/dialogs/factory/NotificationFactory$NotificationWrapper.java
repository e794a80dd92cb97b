package com.bridato.syncdrive.android.ui.gui.dialogs.factory;

import android.app.Notification;
import android.app.PendingIntent;

/**
 * Holds one Notification object that callers post, possibly several times. Setting its title,
 * text and tap intent changes that same object, so a reference taken with getNotification()
 * before the call sees the new content.
 */
public class NotificationFactory$NotificationWrapper {

    private final Notification notification;

    NotificationFactory$NotificationWrapper(Notification notification) {
        this.notification = notification;
    }

    public Notification getNotification() {
        return notification;
    }

    /**
     * Sets the title and text shown in the expanded entry and the intent sent when it is tapped.
     */
    public void setLatestEventInfo(CharSequence contentTitle, CharSequence contentText,
            PendingIntent contentIntent) {
        notification.extras.putCharSequence(Notification.EXTRA_TITLE, contentTitle);
        notification.extras.putCharSequence(Notification.EXTRA_TEXT, contentText);
        notification.contentIntent = contentIntent;
    }
}
