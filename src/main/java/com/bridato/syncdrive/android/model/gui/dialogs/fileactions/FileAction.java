package com.bridato.syncdrive.android.model.gui.dialogs.fileactions;

import android.os.Bundle;

/**
 * An action on files (upload, download, details, ...) run with a bundle of arguments; it reports
 * its progress and result to a FileActionListener.
 */
public interface FileAction {

    /**
     * Starts the action; returns false when it could not start.
     */
    boolean execute(Bundle arguments, FileActionListener listener);

    /**
     * Identifies the action (and its kind) to the listeners that receive its results.
     */
    int getActionId();

    /**
     * The kind of transfer the action makes.
     */
    int getTransferType();

    /**
     * The arguments the action was started with.
     */
    Bundle getArguments();
}
