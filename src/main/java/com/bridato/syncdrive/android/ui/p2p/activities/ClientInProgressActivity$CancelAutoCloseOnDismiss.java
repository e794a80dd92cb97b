/*
 * Dismiss listener that removes the pending auto-close task from its handler, so once the skip
 * dialog is closed by any means, AutoCloseSkipDialog no longer runs later.
 */
package com.bridato.syncdrive.android.ui.p2p.activities;

import android.content.DialogInterface;
import android.os.Handler;

class ClientInProgressActivity$CancelAutoCloseOnDismiss implements DialogInterface.OnDismissListener {
    final ClientInProgressActivity activity;
    final Handler handler;
    final Runnable dismissRunnable;

    ClientInProgressActivity$CancelAutoCloseOnDismiss(ClientInProgressActivity activity, Handler handler, Runnable dismissRunnable) {
        this.activity = activity;
        this.handler = handler;
        this.dismissRunnable = dismissRunnable;
    }

    public void onDismiss(DialogInterface dialog) {
        this.handler.removeCallbacks(this.dismissRunnable);
    }
}
