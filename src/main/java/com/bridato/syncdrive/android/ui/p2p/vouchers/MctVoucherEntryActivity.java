/*
 * Collects a voucher code and hands it to VoucherHandler. When enterVoucher accepts the code, the
 * voucher end page opens and this screen closes; when it refuses, the code field shows an error.
 * The help button opens the help page over this screen.
 */
package com.bridato.syncdrive.android.ui.p2p.vouchers;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;

import com.bridato.syncdrive.android.ui.R;
import com.bridato.syncdrive.android.ui.gui.activities.ContentTransferBaseActivity;

/**
 * Asks for the voucher code the new phone's role needs. An accepted code leads to the voucher end
 * page; a refused one shows why. The help button opens the voucher help page.
 */
public class MctVoucherEntryActivity extends ContentTransferBaseActivity {

    @Override
    protected final Object getScreenTag() {
        return MctVoucherEntryActivity.class.getSimpleName();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mct_voucher_entry_activity);
        setActionBarTitleFromResource(R.string.mct_voucher_entry_title);
        final EditText codeText = (EditText) findViewById(R.id.mct_voucher_code);
        findViewById(R.id.mct_voucher_entry_button).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new VoucherHandler is built on each tap and gets the code exactly as typed,
                // with nothing trimmed.
                if (new VoucherHandler(getApplicationContext(), mLog).enterVoucher(codeText.getText().toString())) {
                    launchActivity(MctVoucherActivityEnd.class);
                    // Finishing keeps this screen off the back stack, so Back from the end page
                    // skips it.
                    finish();
                } else {
                    codeText.setError(getString(R.string.mct_voucher_invalid));
                }
            }
        });
        findViewById(R.id.mct_voucher_entry_help_button).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // This screen is not finished here, so Back from the help page returns to the
                // typed code.
                launchActivity(MctVoucherActivityHelp.class);
            }
        });
    }
}
