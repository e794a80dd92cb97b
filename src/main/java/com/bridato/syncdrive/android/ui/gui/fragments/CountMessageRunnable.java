/*
 * Posted to the UI thread by NewSharesFragment.showCountMessage for a positive count. It makes the
 * fragment's root view visible, then shows the given text with the new-shares icon in the snapshot
 * view.
 */
package com.bridato.syncdrive.android.ui.gui.fragments;

import com.bridato.syncdrive.android.ui.R;
import android.view.View;


class CountMessageRunnable implements Runnable {
    final NewSharesFragment fragment;

    final String text;

    CountMessageRunnable(NewSharesFragment nsFragment, String message) {
        fragment = nsFragment;
        text = message;
    }

    @Override
    public void run() {
        fragment.setContentVisibility(View.VISIBLE);
        fragment.snapshotView.showMessage(text, R.drawable.new_shares_icon, true, true);
    }
}
