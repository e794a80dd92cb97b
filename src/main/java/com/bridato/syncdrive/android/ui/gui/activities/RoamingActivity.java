/*
 * Shows a yes/no question about going on over mobile data and reports the choice through the
 * activity result. The title and text fall back to built-in strings when their extras are missing
 * or empty.
 */
package com.bridato.syncdrive.android.ui.gui.activities;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.bridato.syncdrive.android.ui.R;

/**
 * Asks whether to go on without Wi-Fi (mobile data, maybe roaming): the extras CUSTOM_TITLE and
 * CUSTOM_TEXT give the question. Continue answers RESULT_OK, cancel and back RESULT_CANCELED.
 */
public class RoamingActivity extends BaseActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getExited()) {
            return;
        }
        setContentView(R.layout.roaming_activity);
        // TextUtils.isEmpty treats null and "" alike, so a missing extra and an empty one both
        // fall back to the default roaming strings.
        String title = getIntent().getStringExtra("CUSTOM_TITLE");
        String text = getIntent().getStringExtra("CUSTOM_TEXT");
        ((TextView) findViewById(R.id.roaming_title)).setText(!TextUtils.isEmpty(title) ? title : getString(R.string.roaming_title));
        ((TextView) findViewById(R.id.roaming_text)).setText(!TextUtils.isEmpty(text) ? text : getString(R.string.roaming_text));
        Button continueButton = (Button) findViewById(R.id.roaming_continue_button);
        Button cancelButton = (Button) findViewById(R.id.roaming_cancel_button);
        continueButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        // Set before any click, so leaving by back, or any way other than the continue button,
        // answers RESULT_CANCELED.
        setResult(RESULT_CANCELED);
    }

    @Override
    public void onClick(View view) {
        // Any clicked view other than the continue button answers RESULT_CANCELED.
        setResult(view.getId() == R.id.roaming_continue_button ? RESULT_OK : RESULT_CANCELED);
        finish();
    }

    @Override
    protected Object getScreenTag() {
        return "RoamingPrompt";
    }
}
