/*
 * Cog callback that ignores completion, so shares reach the matrix only after loadShares returns.
 */
package com.bridato.syncdrive.android.model.homescreen.engine;

import com.bridato.syncdrive.android.model.homescreen.engine.cog.Cog$Callback;

class SharesCogCallback implements Cog$Callback {

    final Engine engine;

    SharesCogCallback(Engine engine) {
        this.engine = engine;
    }

    @Override
    public final void onCogLoaded() {

    }
}
