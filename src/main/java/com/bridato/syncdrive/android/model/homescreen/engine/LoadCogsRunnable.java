/*
 * Thread body that loads albums and playlists into the given matrix through Engine.loadCogs.
 * loadAll runs it beside LoadSharesRunnable and joins both before merging.
 */
package com.bridato.syncdrive.android.model.homescreen.engine;

import com.bridato.syncdrive.android.model.homescreen.containers.Matrix;
import com.bridato.syncdrive.android.model.homescreen.engine.cog.Cog$Callback;

class LoadCogsRunnable implements Runnable {

    final Matrix matrix;
    final Engine engine;
    final Cog$Callback callback;

    LoadCogsRunnable(Engine engine, Matrix matrix, Cog$Callback callback) {
        this.engine = engine;
        this.matrix = matrix;
        this.callback = callback;
    }

    @Override
    public void run() {
        engine.loadCogs(matrix, callback);
    }
}
