package com.bridato.syncdrive.android.ui.gui.activities;

/**
 * Background part of a transfer direction change: the categories are counted for the new
 * direction off the UI thread, then AbstractSelectContentActivity$3$1$1 updates the list on it.
 */
class AbstractSelectContentActivity$3$1 implements Runnable {
    final AbstractSelectContentActivity$3 selectListener;
    final boolean dialogMissing;

    AbstractSelectContentActivity$3$1(final AbstractSelectContentActivity$3 selectListener, final boolean dialogMissing) {
        this.selectListener = selectListener;
        this.dialogMissing = dialogMissing;
    }

    @Override
    public void run() {
        final AbstractSelectContentActivity activity = this.selectListener.activity;
        activity.getCategories(activity.transferSpinner.getDirection());
        activity.runOnUiThread(new AbstractSelectContentActivity$3$1$1(this));
    }
}
