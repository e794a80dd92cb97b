package com.bridato.syncdrive.android.model.homescreen.engine;

import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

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
        final List<EngineListener> listeners;
        synchronized (engine.listeners) {
            listeners = new ArrayList<EngineListener>(engine.listeners);
        }
        for (EngineListener engineListener : listeners) {
            engineListener.startLoading();
        }
        // The first load runs as soon as the loop starts; later ones come from the observers and
        // refresh().
        engine.refresh();
        Looper.loop();
    }
}
