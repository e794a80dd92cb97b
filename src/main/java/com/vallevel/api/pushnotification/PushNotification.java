package com.vallevel.api.pushnotification;

/**
 * The SDK's push notification service. The application only keeps a reference to it; it offers no
 * call of its own.
 */
public interface PushNotification {
}
