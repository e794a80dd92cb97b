package com.bridato.syncdrive.android.ui.nab;

import android.view.View;
import android.widget.ProgressBar;

import com.bridato.syncdrive.android.ui.R;

/**
 * After a failed NAB call: the choice buttons can be used again and the second spinner stops.
 */
class NabSplashLogoActivity$EnableButtonsAfterFailure implements Runnable {
    final NabSplashLogoActivity activity;

    NabSplashLogoActivity$EnableButtonsAfterFailure(NabSplashLogoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.enableButtons();
        ProgressBar progressSecond = (ProgressBar) activity.findViewById(R.id.progress_second);
        if (progressSecond != null) {
            progressSecond.setVisibility(View.INVISIBLE);
        }
    }
}
