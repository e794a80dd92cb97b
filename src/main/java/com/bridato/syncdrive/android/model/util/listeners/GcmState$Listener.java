package com.bridato.syncdrive.android.model.util.listeners;

import android.content.Intent;

/**
 * Told about each pushed intent that reaches the app while GcmState is registered.
 */
public interface GcmState$Listener extends AbstractStateReceiver$StateListener {
    void onGcmIntent(Intent intent);
}
