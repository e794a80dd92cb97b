/*
 * Posted to the UI thread by hideProgress, it looks progress_first up again and makes it
 * INVISIBLE, so the spinner stops showing but keeps its layout space.
 */
package com.bridato.syncdrive.android.ui.nab;

import android.view.View;
import android.widget.ProgressBar;

import com.bridato.syncdrive.android.ui.R;

class NabSplashLogoActivity$HideFirstProgress implements Runnable {
    final NabSplashLogoActivity activity;

    NabSplashLogoActivity$HideFirstProgress(NabSplashLogoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.progress_first = (ProgressBar) activity.findViewById(R.id.progress_first);
        activity.progress_first.setVisibility(View.INVISIBLE);
    }
}
