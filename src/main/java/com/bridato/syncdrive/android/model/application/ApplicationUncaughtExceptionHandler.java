package com.bridato.syncdrive.android.model.application;

import com.bridato.syncdrive.android.model.configuration.ApiConfigManager;
import com.minonia.storage.preferences.PreferencesEndPoint;

/**
 * The app's default handler of uncaught exceptions: before the process dies it records that the
 * application crashed ("applicationCrashed", which the next start reads), marks the configuration
 * as shutting down and removes the app's notifications, whose progress would otherwise stay on
 * screen; then it hands the exception to the handler that was installed before it.
 */
public class ApplicationUncaughtExceptionHandler implements Thread.UncaughtExceptionHandler {

    private final Thread.UncaughtExceptionHandler previousHandler;
    private final NotificationCreator notificationCreator;
    private final PreferencesEndPoint preferencesEndPoint;
    private final ApiConfigManager apiConfigManager;

    public ApplicationUncaughtExceptionHandler(Thread.UncaughtExceptionHandler previousHandler,
            NotificationCreator notificationCreator, PreferencesEndPoint preferencesEndPoint,
            ApiConfigManager apiConfigManager) {
        this.previousHandler = previousHandler;
        this.notificationCreator = notificationCreator;
        this.preferencesEndPoint = preferencesEndPoint;
        this.apiConfigManager = apiConfigManager;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        try {
            preferencesEndPoint.putBoolean("applicationCrashed", true);
            apiConfigManager.setShuttingDown(true);
            notificationCreator.cancelAllNotifications();
        } catch (RuntimeException e) {
            // the exception that ends the process is the one passed on below
        } finally {
            if (previousHandler != null) {
                previousHandler.uncaughtException(thread, throwable);
            }
        }
    }
}
