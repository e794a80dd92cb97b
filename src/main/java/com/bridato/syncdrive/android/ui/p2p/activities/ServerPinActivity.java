package com.bridato.syncdrive.android.ui.p2p.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import com.bridato.syncdrive.android.ui.R;
import com.bridato.syncdrive.android.ui.gui.activities.BaseActivity;
import com.minonia.android.ui.widgets.DialogButtons;
import com.minonia.android.ui.widgets.DialogTitle;

/**
 * Dialog-style screen of the old phone that shows the PIN the new phone must send to pair; the
 * transfer service opens it (action com.minonia.p2p.ACTION_SERVER_PIN_ACTIVITY, extra "pin") when
 * the new phone asks for a PIN. A newer PIN replaces the one shown.
 */
public class ServerPinActivity extends BaseActivity implements OnClickListener {

    private TextView pinText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.server_pin);
        ((DialogTitle) findViewById(R.id.dialog_title)).setTitle(R.string.server_pin_title);
        pinText = (TextView) findViewById(R.id.server_pin_text);
        ((DialogButtons) findViewById(R.id.dialog_buttons)).setButton(getString(R.string.server_pin_button), this);
        pinText.setText(getIntent().getStringExtra("pin"));
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        pinText.setText(intent.getStringExtra("pin"));
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.dialog_button) {
            finish();
        }
    }
}
