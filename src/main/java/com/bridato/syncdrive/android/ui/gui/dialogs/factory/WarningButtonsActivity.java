package com.bridato.syncdrive.android.ui.gui.dialogs.factory;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

/**
 * A warning screen with two buttons: the "BUTTON" one answers RESULT_OK, the cancel one
 * RESULT_CANCELED; both close the screen.
 */
public class WarningButtonsActivity extends WarningActivity {

    @Override
    protected void addButtons(LinearLayout layout) {
        Button cancel = new Button(this);
        cancel.setText(android.R.string.cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(Activity.RESULT_CANCELED);
                finish();
            }
        });
        layout.addView(cancel);
    }

    @Override
    protected void onButtonClicked() {
        setResult(Activity.RESULT_OK);
        finish();
    }
}
