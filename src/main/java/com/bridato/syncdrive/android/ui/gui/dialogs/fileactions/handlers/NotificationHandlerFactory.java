package com.bridato.syncdrive.android.ui.gui.dialogs.fileactions.handlers;

import com.bridato.syncdrive.android.ui.gui.dialogs.fileactions.DownloadFileAction;

/**
 * Makes the notification that shows how a download action goes.
 */
public interface NotificationHandlerFactory {

    NotificationHandler create(DownloadFileAction downloadFileAction);
}
