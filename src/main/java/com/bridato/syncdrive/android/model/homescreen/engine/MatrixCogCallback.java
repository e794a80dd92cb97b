/*
 * Cog callback that, each time a cog finishes, merges the whole working matrix into the engine's
 * live matrix and notifies listeners only when the merge reports a change.
 */
package com.bridato.syncdrive.android.model.homescreen.engine;

import com.bridato.syncdrive.android.model.homescreen.containers.Matrix;
import com.bridato.syncdrive.android.model.homescreen.engine.cog.Cog$Callback;

class MatrixCogCallback implements Cog$Callback {

    final Matrix matrix;
    final Engine engine;

    MatrixCogCallback(final Engine engine, final Matrix matrix) {
        this.engine = engine;
        this.matrix = matrix;
    }

    @Override
    public final void onCogLoaded() {
        if (engine.matrix.mergeAll(matrix, false)) {
            engine.notifyMatrixChanged(engine.matrix);
        }
    }
}
