/*
 * Handles GCM intents delivered through the listener interface. When an intent has extras and the
 * client classifies it as a regular message, the intent is re-targeted to GcmIntentService in this
 * app's package and started as a wakeful service. Other intents are dropped. isListening always
 * reports true, so the listener is never skipped as inactive.
 */
package com.bridato.syncdrive.android.ui.gcm;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.bridato.syncdrive.android.model.util.listeners.GcmState$Listener;
import com.minonia.util.Log;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Forwards incoming GCM message intents to GcmIntentService; registration itself happens elsewhere.
 */
@Singleton
public class GcmStateListener implements GcmState$Listener
{

    private final Context context;
    private final Log log;

    /**
     * Obtained once in the constructor and reused to classify each incoming intent.
     */
    private final GoogleCloudMessaging gcmClient;

    @Inject
    public GcmStateListener(Context context, Log log, GcmRegistrationManager registrationManager) {
        this.context = context;
        this.log = log;
        this.gcmClient = GoogleCloudMessaging.getInstance(context);
    }

    @Override
    public boolean isListening() {
        return true;
    }

    @Override
    public final void onGcmIntent(Intent intent) {
        // Only intents that carry extras are classified; an empty bundle is ignored.
        if (!intent.getExtras().isEmpty()) {
            final String messageType = gcmClient.getMessageType(intent);
            // Any other message type reported by the client is not forwarded.
            if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(messageType)) {
                // Forward the message intent as a wakeful start of GcmIntentService, which shows
                // the notification and releases the wake lock
                intent.setComponent(new ComponentName(context.getPackageName(), GcmIntentService.class.getName()));
                WakefulBroadcastReceiver.startWakefulService(context, intent);
            }
        }
    }
}
