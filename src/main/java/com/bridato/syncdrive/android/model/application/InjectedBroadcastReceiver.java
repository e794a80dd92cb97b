package com.bridato.syncdrive.android.model.application;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * A receiver whose @Inject fields are set by the application's object graph each time it
 * receives; subclasses call super.onReceive before using them.
 */
public abstract class InjectedBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        ((InjectedApplication) context.getApplicationContext()).inject(this);
    }
}
