package com.bridato.syncdrive.android.model.application;

import android.app.Notification;

/**
 * Builds, posts and removes the app's notifications, each known by its id.
 */
public interface NotificationCreator {

    /**
     * @return the notification of the given id, or null when there is none for it
     */
    Notification createNotification(int notificationId);

    /**
     * Builds the notification of the given id and shows it.
     */
    void postNotification(int notificationId);

    void cancelNotification(int notificationId);

    void cancelAllNotifications();
}
