package com.bridato.syncdrive.android.ui.gcm;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;

/**
 * An alarm receiver for GCM registration timed calls.
 */
public class GcmRegistrationReceiver extends WakefulBroadcastReceiver {
    /**
     * Alarm fired: start the registration service under a wake lock.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        startRegistrationService(context);
    }

    /**
     * Used both by the alarm and by direct starts from the manager.
     */
    public final void startRegistrationService(Context context) {
        // Trigger registration Intent service.
        Intent serviceIntent = new Intent(context, RegistrationIntentService.class);
        startWakefulRegistration(context, serviceIntent);
    }

    /**
     * Pins the component to this package and holds a wake lock while the service starts.
     */
    public final void startWakefulRegistration(final Context context, final Intent intent) {
        // Make sure we use a service in the same application
        intent.setComponent(new ComponentName(context.getPackageName(), RegistrationIntentService.class.getName()));
        // Send Wake Lock along
        WakefulBroadcastReceiver.startWakefulService(context, intent);
    }
}
