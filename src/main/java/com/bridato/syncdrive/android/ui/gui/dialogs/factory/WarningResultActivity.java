package com.bridato.syncdrive.android.ui.gui.dialogs.factory;

import android.app.Activity;

/**
 * A warning screen whose caller waits for the answer: the button returns RESULT_OK, back returns
 * RESULT_CANCELED.
 */
public class WarningResultActivity extends WarningActivity {

    @Override
    protected void onButtonClicked() {
        setResult(Activity.RESULT_OK);
        finish();
    }

    @Override
    public void onBackPressed() {
        setResult(Activity.RESULT_CANCELED);
        super.onBackPressed();
    }
}
