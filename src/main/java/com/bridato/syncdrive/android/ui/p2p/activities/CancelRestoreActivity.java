/*
 * Sets up a dialog-style screen with a title, a hidden body and two buttons, both handled by this
 * activity's onClick. The positive button starts the cancel on a new thread, and either button
 * then closes the screen.
 */
package com.bridato.syncdrive.android.ui.p2p.activities;

import android.os.Bundle;
import android.view.View;

import com.bridato.syncdrive.android.ui.R;
import com.bridato.syncdrive.android.ui.gui.activities.ContentTransferBaseActivity;
import com.minonia.android.ui.widgets.DialogButtons;
import com.minonia.android.ui.widgets.DialogTitle;

/**
 * The screen asks the user for confirmation of canceling restore
 */
public class CancelRestoreActivity extends ContentTransferBaseActivity implements
        View.OnClickListener {

    @Override
    protected final Object getScreenTag() {
        return "MCT_RestoreCancel";
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.cancel_restore);

        ((DialogTitle) findViewById(R.id.dialog_title)).setTitle(R.string.cancel_restore_title);

        findViewById(R.id.dialog_body).setVisibility(View.GONE);

        DialogButtons buttons = (DialogButtons) findViewById(R.id.dialog_buttons);
        buttons.setPositiveButton(getString(R.string.cancel_restore_positive), this);
        buttons.setNegativeButton(getString(R.string.cancel_restore_negative), this);
    }

    @Override
    public void onClick(final View v) {
        // The cancel runs on its own thread, so the remote call stays off the UI thread. finish
        // below runs at once without waiting for it, and also runs for the negative button.
        if (v.getId() == R.id.positive_button) {
            new Thread(new CancelRestoreActivity$CancelRestoreTask(this)).start();
        }
        finish();
    }
}
