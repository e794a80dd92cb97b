/*
 * Phone number entry screen: it shows a prefix built from the carrier details, consumes some
 * editor actions and the Enter key, and closes with the result of any activity it started.
 */
package com.bridato.syncdrive.android.ui.gui.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import com.bridato.syncdrive.android.ui.R;
import com.bridato.syncdrive.android.ui.nab.NabBaseActivity;
import com.minonia.configs.carrier.CarrierDetails;

public class EnterTelephoneNumber extends NabBaseActivity implements View.OnKeyListener {

    CarrierDetails carrierDetails;

    EditText phoneField;

    TextView numberView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.enter_telephone_number);

        carrierDetails = mApiConfigManager.getCarrierDetails();
        numberView = (TextView) findViewById(R.id.telephone_number_prefix);
        String number;
        // With a carrier prefix, the label becomes the first character of its layout text followed
        // by that prefix; for example, text "X0" and prefix "44" give "X44". The layout text must
        // not be empty, or substring throws. Without a prefix, the layout text is kept as it is.
        if (carrierDetails.getPhonePrefix() != null) {
            StringBuilder numberStringBuilder = new StringBuilder();
            numberStringBuilder.append(numberView.getText().toString().substring(0, 1));
            numberStringBuilder.append(carrierDetails.getPhonePrefix());
            number = numberStringBuilder.toString();
            numberView.setText(number);
        } else {
            number = numberView.getText().toString();
            numberView.setText(number);
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Forwards OK or CANCELED as this screen's own result and finishes; any other result code
        // leaves the screen open.
        if (resultCode == Activity.RESULT_OK) {
            setResult(RESULT_OK);
            finish();
        } else if (resultCode == Activity.RESULT_CANCELED) {
            setResult(RESULT_CANCELED);
            finish();
        }
    }

    @Override
    public void initView() {
        phoneField = (EditText) findViewById(R.id.telephone_number_input);
        phoneField.setOnEditorActionListener(new EditText.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // && binds tighter than ||, so the action is consumed when there is no key event
                // at all, or when it is a key-down of the camera or search key. Any other event
                // returns false and gets the default handling.
                if (event == null
                        || (event.getAction()) == KeyEvent.ACTION_DOWN
                        && (event.getKeyCode() == KeyEvent.KEYCODE_CAMERA || event.getKeyCode() == KeyEvent.KEYCODE_SEARCH)) {
                    return true;
                }
                return false;
            }

        });

    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // Consumes Enter so its default handling does not run; every other key passes through.
        if (keyCode == KeyEvent.KEYCODE_ENTER) {
            return true;
        }
        return false;
    }

}
