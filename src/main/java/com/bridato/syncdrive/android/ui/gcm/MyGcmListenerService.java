package com.bridato.syncdrive.android.ui.gcm;

import android.os.Bundle;

import com.google.android.gms.gcm.GcmListenerService;
import com.bridato.syncdrive.android.model.application.InjectedApplication;
import com.minonia.util.Log;

import javax.inject.Inject;

/**
 * Receives GCM messages and hands them to the notification creator.
 */
public class MyGcmListenerService extends GcmListenerService {

    @Inject
    Log mLog;

    @Inject
    GcmNotificationCreator mGcmNotificationCreator;

    @Inject
    public MyGcmListenerService() {
        super();
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Inject all the variables for the class
        InjectedApplication application = (InjectedApplication) getApplication();
        // Fields are injected here, before any message is delivered, so onMessageReceived can use
        // them.
        application.inject(this);
    }

    /**
     * Called when message is received.
     *
     * @param from SenderID of the sender.
     * @param bundle Data bundle containing message data as key/value pairs.
     */
    @Override
    public final void onMessageReceived(final String from, final Bundle bundle) {
        // Only the data bundle is used; the sender ID is ignored.
        mGcmNotificationCreator.handleNotification(bundle);
    }
}
