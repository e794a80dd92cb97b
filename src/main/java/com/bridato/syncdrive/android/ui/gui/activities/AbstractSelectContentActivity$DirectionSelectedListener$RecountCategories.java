package com.bridato.syncdrive.android.ui.gui.activities;

/**
 * Background part of a transfer direction change: the categories are counted for the new
 * direction off the UI thread, then RecountCategories$RefreshList updates the list on it.
 */
class AbstractSelectContentActivity$DirectionSelectedListener$RecountCategories implements Runnable {
    final AbstractSelectContentActivity$DirectionSelectedListener selectListener;
    final boolean dialogMissing;

    AbstractSelectContentActivity$DirectionSelectedListener$RecountCategories(final AbstractSelectContentActivity$DirectionSelectedListener selectListener, final boolean dialogMissing) {
        this.selectListener = selectListener;
        this.dialogMissing = dialogMissing;
    }

    @Override
    public void run() {
        final AbstractSelectContentActivity activity = this.selectListener.activity;
        activity.getCategories(activity.transferSpinner.getDirection());
        activity.runOnUiThread(new AbstractSelectContentActivity$DirectionSelectedListener$RecountCategories$RefreshList(this));
    }
}
