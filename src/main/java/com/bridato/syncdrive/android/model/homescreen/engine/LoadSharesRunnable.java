/*
 * Thread body that loads shares into the given matrix through Engine.loadShares; loadAll runs it
 * in parallel with LoadCogsRunnable.
 */
package com.bridato.syncdrive.android.model.homescreen.engine;

import com.bridato.syncdrive.android.model.homescreen.containers.Matrix;

class LoadSharesRunnable implements Runnable {

    final Matrix matrix;
    final Engine engine;

    LoadSharesRunnable(Engine engine, Matrix matrix) {
        this.engine = engine;
        this.matrix = matrix;
    }

    @Override
    public void run() {
        engine.loadShares(matrix);
    }
}
