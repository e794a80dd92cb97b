package com.bridato.syncdrive.android.ui.gcm;

import android.content.Intent;

import com.google.android.gms.iid.InstanceIDListenerService;

public class MyInstanceIDListenerService extends InstanceIDListenerService {

    /**
     * Called if InstanceID token is updated.
     */
    @Override
    public final void onTokenRefresh() {
        // Start the registration service for the updated token.
        Intent intent = new Intent(this, RegistrationIntentService.class);
        // A new token makes the backend regId stale; this start holds no wake lock.
        startService(intent);
    }

}
