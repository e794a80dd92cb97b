package com.google.android.gms.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * STAND-IN for Google Play services' InstanceIDListenerService, which no package registry serves.
 * Started with the token-refresh action (com.google.android.gms.iid.InstanceID) it calls
 * onTokenRefresh, then stops itself.
 */
public class InstanceIDListenerService extends Service {

    public void onTokenRefresh() {
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && "com.google.android.gms.iid.InstanceID".equals(intent.getAction())) {
            onTokenRefresh();
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
