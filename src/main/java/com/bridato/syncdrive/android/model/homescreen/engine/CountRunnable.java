/*
 * Writes one day-interval count for a container type into the engine's live matrix and notifies
 * listeners; it does nothing if tryStart reports that a run is already in progress.
 */
package com.bridato.syncdrive.android.model.homescreen.engine;

import com.bridato.syncdrive.android.model.homescreen.containers.ContainerType;

class CountRunnable implements Runnable {
    Engine engine;
    ContainerType containerType;
    int count;

    @Override
    public void run() {
        if (engine.tryStart()) {
            engine.matrix.updateCount(TimeInterval.day, containerType, count);
            engine.notifyMatrixChanged(engine.matrix);
            engine.finishRun();
        }
    }
}
