package com.bridato.syncdrive.android.ui.gui.dialogs.fileactions.handlers;

/**
 * Makes the notification that shows how the restore of messages goes.
 */
public interface MmNotificationHandlerFactory {

    MmNotificationHandler create();
}
