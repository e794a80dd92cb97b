package com.google.android.gms.gcm;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

/**
 * STAND-IN for Google Play services' GcmListenerService, which no package registry serves. Started
 * with a pushed intent (action com.google.android.c2dm.intent.RECEIVE), it hands the message's
 * sender and extras to onMessageReceived on a worker thread, then stops itself.
 */
public abstract class GcmListenerService extends Service {

    public void onMessageReceived(String from, Bundle data) {
    }

    @Override
    public int onStartCommand(final Intent intent, int flags, final int startId) {
        if (intent != null && "com.google.android.c2dm.intent.RECEIVE".equals(intent.getAction())) {
            final Bundle data = intent.getExtras() != null ? new Bundle(intent.getExtras()) : new Bundle();
            final String from = data.getString("from");
            data.remove("from");
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        onMessageReceived(from, data);
                    } finally {
                        stopSelf(startId);
                    }
                }
            }, "GcmListenerService").start();
        } else {
            stopSelf(startId);
        }
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
