/*
 * Posted to the UI thread for a count of zero or less, this hides the whole NewSharesFragment root
 * view by setting it GONE.
 */
package com.bridato.syncdrive.android.ui.gui.fragments;

import android.view.View;

class HideRunnable implements Runnable {
    final NewSharesFragment fragment;

    HideRunnable(NewSharesFragment nsFragment) {
        fragment = nsFragment;
    }

    @Override
    public void run() {
        fragment.setContentVisibility(View.GONE);
    }
}
