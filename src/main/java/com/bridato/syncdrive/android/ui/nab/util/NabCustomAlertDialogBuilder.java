package com.bridato.syncdrive.android.ui.nab.util;

import android.app.Activity;
import android.app.AlertDialog;

/**
 * The alert dialog builder of the contacts backup screens: an AlertDialog.Builder bound to the
 * screen, whose dialogs belong to that screen.
 */
public class NabCustomAlertDialogBuilder extends AlertDialog.Builder {

    private final Activity activity;

    public NabCustomAlertDialogBuilder(Activity activity) {
        super(activity);
        this.activity = activity;
    }

    @Override
    public AlertDialog create() {
        AlertDialog dialog = super.create();
        dialog.setOwnerActivity(activity);
        return dialog;
    }
}
