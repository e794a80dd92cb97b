package com.bridato.syncdrive.android.model.homescreen.engine;

import android.os.Looper;

class EngineRunnable implements Runnable {

    final Engine engine;

    EngineRunnable(Engine engine) {
        this.engine = engine;
    }

    @Override
    public final void run() {
        // The Looper must be prepared before the handler is built. loop() blocks until the Looper
        // quits.
        Looper.prepare();
        engine.handler = new EngineHandler(this);
        engine.resumeObservers();
        for (EngineListener engineListener : engine.listeners) {
            engineListener.startLoading();
        }
        // The first load runs as soon as the loop starts; later ones come from the observers and
        // refresh().
        engine.refresh();
        Looper.loop();
    }
}
