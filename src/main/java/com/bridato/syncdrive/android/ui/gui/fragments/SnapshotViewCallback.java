/*
 * Holds the NewSharesFragment it serves and reads that fragment's slidesAdapter field directly.
 * The two callbacks are independent: one starts loading the slides, the other leaves for the
 * shares screen.
 */
package com.bridato.syncdrive.android.ui.gui.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.bridato.syncdrive.android.ui.gui.activities.GridListViewPager;
import com.minonia.android.ui.widgets.SnapshotView;

/**
 * The new-shares snapshot's listener: a tap on its message opens the shares screen, and once
 * the snapshot has its slides they are loaded.
 */
class SnapshotViewCallback implements SnapshotView.SnapshotListener {

    final NewSharesFragment fragment;

    SnapshotViewCallback(NewSharesFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onSnapshotReady(SnapshotView view, String category) {
        // Starts the adapter only when it exists and holds no slides yet, so a snapshot that
        // reports ready again does not call start on a filled adapter.
        if (fragment.slidesAdapter != null && fragment.slidesAdapter.getCount() == 0) {
            fragment.slidesAdapter.start();
        }
    }

    @Override
    public void onCategorySelected(String category) {
        Activity activity = fragment.getActivity();
        // A detached fragment has no activity to start from, so the tap is dropped.
        if (activity == null) {
            return;
        }
        Bundle args = new Bundle();
        // The category is not used: every tap opens the pager with the SHARE adapter type.
        args.putString("adapter_type", "SHARE");
        Intent intent = new Intent(activity, GridListViewPager.class);
        intent.putExtras(args);
        activity.startActivity(intent);
    }
}
