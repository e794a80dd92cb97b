package com.bridato.syncdrive.android.ui.cloudfallback.activities;

class ContentRestoreActivity$3$1 implements Runnable {
    ContentRestoreActivity$3$1(ContentRestoreActivity$3 parent) {
        this.parent = parent;
    }

    public final void run() {
        parent.activity.dismissProgressDialog();
        // Dismisses the wait dialog before moving on to the restore progress screen.
        parent.activity.launchActivity(RestoreInProgressActivity.class);
    }

    final ContentRestoreActivity$3 parent;
}
