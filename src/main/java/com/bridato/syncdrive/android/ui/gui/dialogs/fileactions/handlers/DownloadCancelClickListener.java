/*
 * Cancels the download action held by the given NotificationHandler each time the view this
 * listener is attached to is clicked.
 */
package com.bridato.syncdrive.android.ui.gui.dialogs.fileactions.handlers;

import android.view.View;

public class DownloadCancelClickListener implements View.OnClickListener
{
	final NotificationHandler handler;

    public DownloadCancelClickListener(NotificationHandler notificationHandler) {
		handler = notificationHandler;
	}

	@Override
	public void onClick(View view) {
        handler.downloadAction.cancel();
	}

}
