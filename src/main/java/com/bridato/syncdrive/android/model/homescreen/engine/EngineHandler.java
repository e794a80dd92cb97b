/*
 * A Handler bound to the looper of the thread that creates it, which forwards each message to
 * Engine.handleMessage on that thread.
 */
package com.bridato.syncdrive.android.model.homescreen.engine;

import android.os.Handler;
import android.os.Message;

class EngineHandler extends Handler {

    final EngineRunnable owner;

    EngineHandler(EngineRunnable owner) {
        super();
        this.owner = owner;
    }

    @Override
    public final void handleMessage(Message msg) {
        owner.engine.handleMessage(msg);
    }
}
